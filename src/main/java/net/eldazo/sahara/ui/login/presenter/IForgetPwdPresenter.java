/*
 * Contract for the forgot-password presenter; RESET_PWD names the reply action for a reset, and
 * addAction lists the action names the view should receive.
 */
package net.eldazo.sahara.ui.login.presenter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.lib.presenter.IPresenter;

public interface IForgetPwdPresenter extends IPresenter {
    String RESET_PWD = "Reset_Pwd";
    String[] addAction();
    void getCode(TextView textView, EditText phone);
    void onReceive(Intent intent);
    void reset(EditText phone, EditText code, EditText password, EditText password_confirm);
}
