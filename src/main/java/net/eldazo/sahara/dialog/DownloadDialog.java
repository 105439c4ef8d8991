/*
 * Two-button prompt whose confirm and cancel buttons are relabelled with the music-download and
 * tone-download strings. Its title and content come either from strings or from resource ids.
 * Confirm reports successCode and cancel reports errorCode, 103 and 203 unless the caller changes
 * them. A successCode of 1 also shows a "don't remind again" checkbox; if it is checked on
 * confirm, NOTHING_TIPS is saved as true. The codes are meant to be defined by whichever class
 * opens the dialog.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

/**
 *</br>
 * <p>下载对话框,回调的CODE值,需要在创建此类触发对话框的类中定义。</p>
 *
 */
public class DownloadDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.tv_cancel)
    private TextView mCancel; 
    @IOC(id = R.id.tv_confirm)
    private TextView mConfirm;
    @IOC(id = R.id.tv_title_text)
    private TextView mtitle;
    @IOC(id = R.id.tv_show_content)
    private TextView mContent;
    @IOC(id = R.id.cb_istips)
    private CheckBox tipsBox;
    /**
     * When titleText is non-null the strings win; otherwise the resource ids are used.
     */
    private String titleText,contentText;
    private int titleResId,contentResId;
    /**
     * Set these before the dialog is set up, since trySetupData decides from successCode whether
     * to show the checkbox.
     */
    private int successCode=103,errorCode=203;
    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_show_content;
    }

    @Override
    protected void trySetupData() {
        // Only the String constructor sets titleText. If it is given a null title, setup falls
        // back to the ids, which are 0 in that case, so the layout's own text remains.
        if (titleText!=null) {
            setDialogTitle(titleText);
            setDialogContent(contentText);
        } else {
            setDialogTitle(titleResId);
            setDialogContent(contentResId);
        }
        // Listeners are attached by hand here because these @IOC fields carry no click flag.
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // For example, setSuccessCode(1) before showing makes the checkbox visible and stops
        // outside taps from closing the dialog.
        if (successCode == 1) {
            setShowTipsCheckBox(true);
        }
        mConfirm.setText(R.string.music_download);
        mCancel.setText(R.string.tone_download);
    }

    public DownloadDialog(Context context,String title, String content,OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
        titleText = title;
        contentText = content;
    }
    
    public DownloadDialog(Context context,int title,int content,OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
        titleResId = title;
        contentResId = content;
    }
    
    /**
     * With ids of 0 and no listener, the layout text stays unchanged and clicks only close the
     * dialog.
     */
    public DownloadDialog(Context context) {
        this(context,0,0,null);
    }
    
    /**
     * Writes to the view at once and does not store the id, so trySetupData later applies the
     * constructor's id, not this one.
     */
    public void setTitleResId(int titleResId) {
        setDialogTitle(titleResId);
    }

    public void setContentResId(int contentResId) {
        setDialogContent(contentResId);
    }
        
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Reports errorCode only when a listener is present.
            case R.id.tv_cancel:
                if (mOnResultListener!=null) {
                    mOnResultListener.onResult(errorCode, null);
                }
                dismiss();
            default:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mOnResultListener!=null) {
                    // The preference is written only when successCode is 1 and the box is checked,
                    // and before the listener runs, so the listener can already read the stored
                    // flag.
                    if (successCode==1&&tipsBox.isChecked()) {
                        PreferenceUtil.commitBoolean(Constants.NOTHING_TIPS, true);
                    }
                    mOnResultListener.onResult(successCode, null);
                }
                dismiss();
                break;
        }
    }
    
    private void setDialogContent(int contentResId) {
        // An id of 0 means no resource, so the layout's text is kept.
        if(contentResId!=0)
        mContent.setText(contentResId);
    }
    
    private void setDialogTitle(int titleResId) {
        if(titleResId!=0)
        mtitle.setText(titleResId);
    }
    
    private void setDialogContent(String content) {
        mContent.setText(content);
    }
    
    private void setDialogTitle(String title) {
        mtitle.setText(title);
    }
    
    public void setShowTipsCheckBox(boolean isShow) {
        tipsBox.setVisibility(isShow?View.VISIBLE:View.GONE);
        // The dialog can be closed by an outside tap only while the checkbox is hidden.
        setCanceledOnTouchOutside(!isShow);
    }
    
    /**
     * 
     * <p>方法名：setSuccessCode</p>
     * <p>说明：设置确认时回调的CODE，为1时显示“不再提示”的勾选框</p>
     * @param successCode
     */
    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    /**
     * 
     * <p>方法名：setErrorCode</p>
     * <p>说明：设置取消时回调的CODE</p>
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
