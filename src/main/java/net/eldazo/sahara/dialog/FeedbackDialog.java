/*
 * Feedback entry dialog: confirm sends the trimmed, non-empty text to the listener under code 130
 * and closes, cancel just closes, and a tap outside does not close it. Empty input shows a tip and
 * leaves the dialog open.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

/**
 * <p>意见反馈</p>
 *
 */
public class FeedbackDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.et_feedback_content)
    private EditText feedBackContent;
    @IOC(click = true,id = R.id.tv_confirm)
    private TextView confirm;
    @IOC(click = true,id = R.id.tv_cancel)
    private TextView cancle;

    /**
     * The listener must be non-null, because confirm calls it without a check.
     */
    public FeedbackDialog(Context context,OnResultListener onResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = onResultListener;
    }
    
    /**
     * </br>
     * <p>方法名：trySetupData</p>
     * <p>说明：数据初始化</p>
     */
    @Override
    protected void trySetupData() {
        setCanceledOnTouchOutside(false);
    }
    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_feedback;
    }
    
    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String content = null;
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                content = feedBackContent.getText().toString().trim();
                // Whitespace-only text counts as empty here, so nothing is sent.
                if (StringUtil.isEmpty(content)) {
                    Tips("未输入任何内容!");
                    break;
                }
                mOnResultListener.onResult(130, content);
                dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * 
     * <p>方法名：setFeedBackContent</p>
     * <p>说明：设置反馈输入框的内容</p>
     * @param content
     */
    public void setFeedBackContent(String content) {
        // Pre-fills the input, e.g. to restore text from an earlier attempt; the text is not
        // trimmed until confirm.
        feedBackContent.setText(content);
    }
}
