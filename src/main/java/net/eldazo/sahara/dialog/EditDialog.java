/*
 * Single-field text-entry dialog. It has a title taken from a resource id, an optional input type
 * and hint, and an optional restriction line. On confirm it sends the trimmed, non-empty text to
 * the listener under responseCode and closes; clear empties the field and cancel just closes. The
 * constructors chain into the first one, and the input-type constructors leave responseCode at 0
 * unless setResultCode changes it. trySetupData applies the stored title and input type and
 * attaches the click listeners, because these @IOC fields have no click flag.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

/**
 * <p>编辑内容的Dialog</p>
 *
 */
public class EditDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.tv_dialogtitle)
    private TextView dialogTitle;
    @IOC(id = R.id.et_content_text)
    private EditText inputContent;
    @IOC(id = R.id.tv_hint)
    private TextView restrict;
    @IOC(id = R.id.tv_confirm)
    private TextView confirm;
    @IOC(id = R.id.tv_cancel)
    private TextView cancel;
    @IOC(id = R.id.iv_input_cancel)
    private ImageView clear;
    private int titleResId;
    private String content;
    /**
     * responseCode is sent back with the text on confirm; an inputType of 0 keeps the input type
     * from the layout.
     */
    private int responseCode, inputType;

    public EditDialog(Context context, int title,
            int responseCode, OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.titleResId = title;
        this.responseCode = responseCode;
        this.mOnResultListener = mOnResultListener;
    }

    public EditDialog(Context context, OnResultListener mOnResultListener, int inputType) {
        // Title 0 here means setup shows the default "please set a title" text.
        this(context, mOnResultListener, inputType, 0);
    }

    public EditDialog(Context context, OnResultListener mOnResultListener, int inputType, int title) {
        // Passes 0 as the response code; call setResultCode if the listener needs to tell this
        // dialog apart from others.
        this(context, title, 0, mOnResultListener);
        this.inputType = inputType;
    }

    public void setResultCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_edit;
    }

    /**
     * <p>方法名：setEditDialogTitle</p>
     * <p>说明：设置EditDialog的Title，不设置的话默认显示“请设置标题”</p>
     *
     * @param reTitle
     */
    public void setEditDialogTitle(int reTitle) {
        // 0 stands for no title resource and shows the placeholder title instead.
        if (reTitle == 0) {
            dialogTitle.setText("请设置标题");
        } else {
            dialogTitle.setText(reTitle);
        }
    }

    /**
     * <p>方法名：setEditDialogContent</p>
     * <p>说明：设置输入框内容，并将光标移到末尾</p>
     *
     * @param reContent
     */
    public void setEditDialogContent(String reContent) {
        // Null or empty input leaves the field untouched; otherwise the cursor goes to the end,
        // e.g. after "72.5" the selection is 4.
        if (!StringUtil.isEmpty(reContent)) {
            inputContent.setText(reContent);
            inputContent.setSelection(reContent.length());
        }
    }

    /**
     * <p>方法名：setEditDialogType</p>
     * <p>说明：设置输入的内容类型，无特殊需求不设置此项</p>
     *
     * @param inputType
     */
    public void setEditDialogType(int inputType) {
        inputContent.setInputType(inputType);
    }

    /**
     * 
     * <p>方法名：setEditDialogRestrict</p>
     * <p>说明：输入内容限制提示</p>
     * @param hint
     */
    public void setEditDialogRestrict(int hint) {
        restrict.setVisibility(View.VISIBLE);
        restrict.setText(hint);
    }
    /**
     * 
     * <p>方法名：goneClear</p>
     * <p>说明：隐藏清除功能，默认不隐藏仅做特殊需求使用</p>
     */
    public void goneClear() {
        clear.setVisibility(View.GONE);
    }
    public void setHint(String hintCOntent){
        inputContent.setHint(hintCOntent);
    }
    /**
     * 
     * <p>方法名：trySetupData</p>
     * <p>说明：数据初始化</p>
     */
    @Override
    protected void trySetupData() {
        setEditDialogTitle(titleResId);
        setCanceledOnTouchOutside(false);
        // Applied only when a type was given, so 0 keeps whatever the layout defines.
        if (inputType != 0) {
            setEditDialogType(inputType);
        }
        // An exact match with the bare decimal flag (8192) is required; a combined value such as
        // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL (8194) does not match and gets no key
        // listener. DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
        if (inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            inputContent.setKeyListener(new DigitsKeyListener(false, true));
        }
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_input_cancel:
                inputContent.setText("");
                break;
            case R.id.tv_confirm:
                String content = inputContent.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected; focus returns to the field
                // and the dialog stays open.
                if (StringUtil.isEmpty(content)) {
                    Tips("不能为空");
                    inputContent.requestFocus();
                    break;
                }
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(responseCode, content);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // Any other click closes the dialog without reporting.
            default:
                dismiss();
                break;
        }
    }
}
