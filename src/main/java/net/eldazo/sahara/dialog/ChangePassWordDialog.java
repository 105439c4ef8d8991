/*
 * Dialog for changing the account password, with fields for the old password, the new password and
 * the new password typed again, each with a clear button. On confirm it checks that all three
 * inputs are 6 to 20 characters, that the new password differs from the old one and that both new
 * entries match. When every check passes, it sends a pipe-joined string to the result listener
 * under code 115 and closes; after any failed check it shows a tip and stays open. Views are bound
 * through @IOC, and the views marked click = true are the ones onClick handles.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

/**
 * <p>修改密码</p>
 */
public class ChangePassWordDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.et_old_password)
    private EditText oldPwd;
    @IOC(id = R.id.et_input_new_pwd)
    private EditText newPwd;
    @IOC(id = R.id.et_again_input_pwd)
    private EditText againNewPwd;
    @IOC(click = true,id = R.id.tv_confirm)
    private TextView confirm;
    @IOC(click = true,id = R.id.tv_cancel)
    private TextView cancel;
    @IOC(click = true,id = R.id.iv_input_cancel)
    private ImageView clearOldPwd;
    @IOC(click = true,id = R.id.iv_input_pwd_cancel)
    private ImageView clearNewPwd;
    @IOC(click = true,id = R.id.iv_again_input_pwd_cancel)
    private ImageView clearAgainPwd;

    /**
     * The listener must be non-null, since the confirm path calls it without a check.
     */
    public ChangePassWordDialog(Context context,OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
    }
    /**
     * </br>
     * <p>方法名：trySetupData</p>
     * <p>说明：数据初始化</p>
     */
    @Override
    protected void trySetupData() {
        // A tap outside the dialog does not close it, so typed passwords are only dropped through
        // cancel or a successful confirm.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        StringBuilder sb = null;
        switch (v.getId()) {
            case R.id.iv_input_cancel:
                oldPwd.setText("");
                break;
            case R.id.iv_input_pwd_cancel:
                newPwd.setText("");
                break;
            case R.id.iv_again_input_pwd_cancel:
                againNewPwd.setText("");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                String oldPass = oldPwd.getText().toString().trim();
                String newPass = newPwd.getText().toString().trim();
                String againPass = againNewPwd.getText().toString().trim();
                // Each trimmed input must be 6 to 20 characters inclusive: "abc12" (5) fails and
                // "abc123" (6) passes. The break leaves the switch without dismissing, so the user
                // can correct the entry.
                if (StringUtil.isEmpty(oldPass)||StringUtil.isEmpty(newPass)||StringUtil.isEmpty(againPass)||oldPass.length()<6||newPass.length()<6||againPass.length()<6||oldPass.length()>20||newPass.length()>20||againPass.length()>20) {
                    Tips("输入的密码必须在6-20位数之间，请重新设置！");
                    break;
                }
                
                // The comparison uses trimmed values, so " abc123" and "abc123" count as the same
                // password.
                if (oldPass.equals(newPass)) {
                    Tips("新密码和旧密码一致，请重新设置！");
                    break;
                }
                
                // Payload is new|old|storedPhone, e.g. "newpw123|oldpw123|" followed by the saved
                // phone number. If no number is saved, getString returns the null default and
                // StringBuilder appends the text "null".
                if (newPass.equals(againPass)) {
                    sb = new StringBuilder(againPass);
                    sb.append("|");
                    sb.append(oldPass);
                    sb.append("|");
                    sb.append(PreferenceUtil.getString(Constants.PHONE_NO, null));
                    // The listener receives the result before dismiss, so it runs while the dialog
                    // is still showing.
                    mOnResultListener.onResult(115,sb.toString());
                    dismiss();
                    break;
                }else {
                    Tips("两次输入的密码不一致，请重新输入！");
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_change_password;
    }
}
