/*
 * Login screen offering phone and password login, plus QQ, WeChat or Weibo sign-in through the
 * Umeng share SDK. Password login goes straight to LoginPresenterImpl. A third-party login first
 * runs OAuth, and umAuthListener then passes the platform's user id and a type code to the
 * presenter. Results return as intents via onReceive, and the presenter answers through
 * loginResult, which opens the main screen, opens registration for an unbound third-party account,
 * or shows the error. openId and thirdType are kept in fields because the registration hand-off
 * needs them after the round trip.
 */
package net.eldazo.sahara.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.login.presenter.ILoginPresenter;
import net.eldazo.sahara.ui.login.presenter.LoginPresenterImpl;
import net.eldazo.sahara.ui.login.view.ILoginView;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.regist.RegistActivity;

public class LoginActivity extends BaseActivity<API, Sahara> implements ILoginView {
    @IOC(id = R.id.bt_login)
    private Button btn_login;
    @IOC(id = R.id.bt_register)
    private TextView btn_regist;
    @IOC(id = R.id.tv_username)
    private EditText et_username;
    @IOC(id = R.id.tv_password)
    private EditText et_password;
    @IOC(id = R.id.tv_forgetpwd)
    private TextView tv_forgetpwd;
    @IOC(id = R.id.qqLogin)
    private ImageView img_qqLogin;
    @IOC(id = R.id.wxLogin)
    private ImageView img_wxLogin;
    @IOC(id = R.id.sinaLogin)
    private ImageView img_sinaLogin;
    @IOC(id = R.id.iv_back)
    private ImageView img_back;
    private ILoginPresenter loginPresenter;
    private ProgressDialog dialog;
    private UMShareAPI mShareAPI;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_login;
    }

    @Override
    protected void trySetupData() {
        // The isOtherLogin preference flag triggers a notice that the account was signed in
        // elsewhere; the presenter removes the flag after a successful login.
        if (PreferenceUtil.getBoolean("isOtherLogin", false)) {
            Tips("你的帐号在别处登录,登录已失效,请重新登录");
        }
        mShareAPI = UMShareAPI.get(this);
        dialog = new ProgressDialog(this);
        loginPresenter = new LoginPresenterImpl(this);
        addAction(loginPresenter.addAction());
        btn_login.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        img_qqLogin.setOnClickListener(this);
        img_sinaLogin.setOnClickListener(this);
        img_wxLogin.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register:
                ToActivity(RegistActivity.class, false);
                break;
            case R.id.bt_login:
                loginPresenter.login(et_username, et_password);
                break;
            case R.id.tv_forgetpwd:
                ToActivity(ForgetPwdActivity.class, false);
                break;
            case R.id.qqLogin:
                setupQQ();
                break;
            case R.id.wxLogin:
                setupWX();
                break;
            case R.id.sinaLogin:
                setupWEIBO();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Each setup method records the type code that thirdLogin sends ("0" QQ, "1" WeChat, "2"
     * Weibo) before starting OAuth, since the listener reads thirdType to choose the id key.
     */
    private void setupQQ() {
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        thirdType = "0";
        mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
    }
    private void setupWEIBO() {
        SHARE_MEDIA platform = SHARE_MEDIA.SINA;
        thirdType = "2";
        mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
    }
    private void setupWX() {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        thirdType = "1";
        mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
    }

    /**
     * Both are set during an OAuth round trip and read again in loginResult when building the
     * registration intent.
     */
    private String openId;
    private String thirdType;
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil.i("data",data.toString());
            // Weibo returns the user id as "uid", the other platforms as "openid"
            if("2".equals(thirdType)){
                openId = data.get("uid");
            }else {
                openId = data.get("openid");
            }
            // If the expected key is missing from data, openId is null and is passed to the
            // presenter as is.
            loginPresenter.thirdLogin(openId,thirdType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization errors show a generic tip; cancelling shows nothing.
            Tips("fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    public void onReceive(Intent intent) {
        loginPresenter.onReceive(intent);
    }

    @Override
    public void loginResult(boolean result, String msg) {
        if (result) {
            ToActivity(MainActivity.class, true);

        } else if ("toRegist".equals(msg)) {
            Intent intent=new Intent();
            intent.putExtra("thirdType",thirdType);
            intent.putExtra("thirdKey",openId);
            intent.putExtra("isThird",true);
            ToActivity(intent, RegistActivity.class, false);
        } else {
            Tips(msg);
        }
    }

    @Override
    public void showProgress(String msg) {
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void hideProgress() {
        if (dialog.isShowing())
            dialog.cancel();
    }

    @Override
    public String getVersionName() {
        // Supplies the clientVersion sent with each login request.
        return getPackageInfo(this).versionName;
    }

    @Override
    public boolean isOtherLogin() {
        // Reads the intent extra, not the preference of the same name. When true, a successful
        // login finishes this screen instead of opening the main one.
        return getIntent().getBooleanExtra("isOtherLogin", false);
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    /**
     * Returns null after printing the stack trace if the lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Umeng SDK can finish an authorization carried out in another
        // app and invoke umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
