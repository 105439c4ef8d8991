/*
 * Confirm-or-cancel dialog with two layouts. The text constructors fill the title and content from
 * resource ids or Strings and relabel the buttons; the repeat constructor switches to a
 * radio-group layout that marks the current repeat choice. trySetupData fills the views according
 * to the mode. onClick reports errorCode on cancel or successCode on confirm to the listener, then
 * dismisses. successCode and repeatForm are read during setup, so their setters must run before
 * it.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

public class RetryDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.tv_title_text)
    private TextView mtitle;
    @IOC(id = R.id.tv_show_content)
    private TextView mContent;
    @IOC(id = R.id.tv_cancel)
    private TextView mCancel;
    @IOC(id = R.id.tv_confirm)
    private TextView mConfirm;
    @IOC(id = R.id.cb_istips)
    private CheckBox tipsBox;
    @IOC(id = R.id.rg_repeat)
    private RadioGroup mRepeatGroup;
    private int successCode = 103;
    private int errorCode = 203;
    private int titleResId;
    private int contentResId;
    private String titleText;
    private String contentText;
    /**
     * Chooses the layout in getLayoutResouce and the branch taken in trySetupData and onClick.
     */
    private boolean repeatForm;

    /**
     * Writes straight to the title view instead of storing titleResId, and ignores 0. If
     * trySetupData runs afterwards with a non-zero titleResId or any titleText, it overwrites
     * this.
     */
    public void setTitleResId(int titleResId) {
        setDialogTitle(titleResId);
    }

    public void setContentResId(int contentResId) {
        setDialogContent(contentResId);
    }

    public RetryDialog(Context context, int titleResId, int contentResId, OnResultListener onResultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = onResultListener;
        this.titleResId = titleResId;
        this.contentResId = contentResId;
    }

    public RetryDialog(Context context, String titleText, String contentText, OnResultListener onResultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = onResultListener;
        this.titleText = titleText;
        this.contentText = contentText;
    }

    /**
     * Repeat chooser (RemindSettingActivity): marks the current repeat; confirm reports (200, the chosen repeat).
     */
    public RetryDialog(Context context, String repeat, OnResultListener onResultListener) {
        this(context, "重复", repeat, onResultListener);
        repeatForm = true;
        successCode = 200;
    }

    /**
     * With ids of 0 and a null listener, setup keeps the layout's own texts and clicks report
     * nothing.
     */
    public RetryDialog(Context context) {
        this(context, 0, 0, null);
    }

    @Override
    protected int getLayoutResouce() {
        return repeatForm ? R.layout.dialog_repeat : R.layout.dialog_show_content;
    }

    @Override
    protected void trySetupData() {
        // Repeat mode: every child of the group must be a RadioButton. The one whose label equals
        // contentText is checked; if none match, none is checked.
        if (repeatForm) {
            setDialogTitle(titleText);
            for (int i = 0; i < mRepeatGroup.getChildCount(); i++) {
                RadioButton choice = (RadioButton) mRepeatGroup.getChildAt(i);
                choice.setChecked(choice.getText().toString().equals(contentText));
            }
            mConfirm.setOnClickListener(this);
            mCancel.setOnClickListener(this);
            return;
        }
        // A non-null titleText selects the String pair even when contentText is null. Otherwise
        // the id pair is used, and ids of 0 are skipped.
        if (titleText != null) {
            setDialogTitle(titleText);
            setDialogContent(contentText);
        }else {
            setDialogTitle(titleResId);
            setDialogContent(contentResId);
        }
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // The tips checkbox appears only when successCode is already 1 at setup time, which also
        // stops outside touches from closing the dialog.
        if (successCode==1) {
            setShowTipsCheckBox(true);
        }
        mConfirm.setText(R.string.retry);
        mCancel.setText(R.string.yhdg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(errorCode, null);
                }
                dismiss();
            default:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mOnResultListener != null) {
                    // The do-not-show flag is saved only with successCode 1, a ticked box and a
                    // listener present.
                    if (successCode==1 && tipsBox.isChecked()) {
                        PreferenceUtil.commitBoolean(Constants.NOTHING_TIPS,true);
                    }
                    // In repeat mode the checked button's label is returned; with nothing checked,
                    // the original contentText is sent back unchanged. The other modes send null.
                    RadioButton checked = repeatForm ? (RadioButton) mRepeatGroup.findViewById(
                            mRepeatGroup.getCheckedRadioButtonId()) : null;
                    mOnResultListener.onResult(successCode, repeatForm
                            ? (checked != null ? checked.getText().toString() : contentText) : null);
                }
                dismiss();
                break;
        }
    }

    private void setDialogContent(int content) {
        if (content != 0) {
            mContent.setText(content);
        }
    }

    private void setDialogTitle(int title) {
        if (title != 0) {
            mtitle.setText(title);
        }
    }

    private void setDialogContent(String content) {
        mContent.setText(content);
    }

    private void setDialogTitle(String title) {
        mtitle.setText(title);
    }

    /**
     * Showing the box disables cancel-by-outside-touch, and hiding it enables it.
     */
    public void setShowTipsCheckBox(boolean isShow){
        tipsBox.setVisibility(isShow?View.VISIBLE:View.GONE);
        setCanceledOnTouchOutside(!isShow);
    }

    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
