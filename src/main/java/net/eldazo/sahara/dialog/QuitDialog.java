/*
 * Confirm dialog with an optional replacement message. Only the sure button reports back, using
 * result code 0 and null data. Cancel only dismisses.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;

/**
 * 退出确认(没有参数) :BaseDialog 抽象方法实现 完成事件绑定
 *
 */
public class QuitDialog extends BaseDialog {

    @IOC(id = R.id.tv_dialogMessage)
    private TextView msgText;

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    /**
     * A string resource id. Null keeps the message already in the layout.
     */
    private Integer msgId;

    public QuitDialog(Context context, OnResultListener resultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = resultListener;
    }

    /**
     * This takes effect only if it is called before trySetupData runs, because that is the only
     * place the message is applied.
     */
    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    @Override
    protected void trySetupData() {
        if(msgId != null){
            // Passing an int selects the resource overload of setText, so msgId must be a string
            // resource id.
            msgText.setText(msgId);
        }
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_quit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                dismiss();
                if(mOnResultListener != null){
                    mOnResultListener.onResult(0,null);
                }
                break;
        }
    }
}
