/*
 * Screen for resetting a forgotten password using a phone number, a verification code and a new
 * password entered twice. It only forwards input: clicks go to ForgetPwdPresenterImpl, which
 * validates the form and calls the API. Results arrive as intents through onReceive, and the
 * presenter turns them back into showProgress, hideProgress and registResult calls on this view.
 * trySetupData must run before any click, since it creates the presenter and the dialog.
 */
package net.eldazo.sahara.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.login.presenter.ForgetPwdPresenterImpl;
import net.eldazo.sahara.ui.login.presenter.IForgetPwdPresenter;
import net.eldazo.sahara.ui.login.view.IForgetPwdView;

public class ForgetPwdActivity extends BaseActivity<API, Sahara> implements IForgetPwdView {

    @IOC(id = R.id.bt_register)
    private Button btn_register;
    @IOC(id = R.id.bt_code)
    private TextView btn_code;
    @IOC(id = R.id.tv_tel)
    private EditText et_tel;
    @IOC(id = R.id.tv_code)
    private EditText et_code;
    @IOC(id = R.id.tv_pwd)
    private EditText et_pwd;
    @IOC(id = R.id.pwd_confirm)
    private EditText et_pwd_confirm;
    @IOC(id = R.id.iv_back)
    private ImageView img_back;
    private IForgetPwdPresenter forgetPwdPresenter;
    private ProgressDialog progressDialog;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void trySetupData() {
        forgetPwdPresenter = new ForgetPwdPresenterImpl(this);
        progressDialog = new ProgressDialog(this);
        // Passes the presenter's action names to the base class's addAction; onReceive forwards
        // whatever intents arrive to the presenter.
        addAction(forgetPwdPresenter.addAction());
        btn_register.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                forgetPwdPresenter.getCode(btn_code,et_tel);
                break;
            case R.id.bt_register:
                forgetPwdPresenter.reset(et_tel,et_code,et_pwd,et_pwd_confirm);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Checks isShowing first, so it can be called for replies that arrive when no dialog is
        // open.
        if (progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void registResult(boolean success, String msg) {
        // Success closes the screen and returns to the caller. A failure shows msg as a tip, which
        // is also how validation errors and the server's message for a code request reach the
        // user.
        if(success){
            onBackPressed();
        }else{
            Tips(msg);
        }
    }

    @Override
    public void onReceive(Intent intent) {
        forgetPwdPresenter.onReceive(intent);
    }
}
