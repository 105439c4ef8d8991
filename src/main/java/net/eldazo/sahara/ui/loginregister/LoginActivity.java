/*
 * Signs a user in by phone and password or through a QQ, WEIXIN or SINA authorization, then
 * prepares local data before opening the main screen. Every successful path ends in
 * onLoginSuccess, which stores the token and user JSON in preferences and runs a two-stage sync
 * behind a SyncDialog: walking data through SyncUtil, then the profile through getUserInfo into
 * Setting. A failure at either stage empties the local tables and offers a retry or a full
 * sign-out. Registration runs in RegisterStep1Activity under request code 256, and
 * onActivityResult turns its 512 result into the same login.
 */
package net.eldazo.sahara.ui.loginregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.SyncDialog;
import net.eldazo.sahara.dialog.TipsDialog;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.util.SyncUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.main.MainActivity;

public class LoginActivity extends BaseActivity {

    @IOC(id = R.id.tv_forgetpwd)
    private TextView forgetPwd;
    @IOC(id = R.id.bt_login)
    private Button login;
    @IOC(id = R.id.bt_register)
    private Button register;
    @IOC(id = R.id.iv_back)
    private ImageView back;
    @IOC(id = R.id.qqLogin)
    private ImageView QQ;
    @IOC(id = R.id.wxLogin)
    private ImageView WX;
    @IOC(id = R.id.sinaLogin)
    private ImageView Sina;

    @IOC(id = R.id.tv_username)
    private EditText userName;
    @IOC(id = R.id.tv_password)
    private EditText password;
    private UMSocialService mController;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_login;
    }

    @Override
    protected void trySetupData() {
        // The link label is replaced by an underlined copy of its own text.
        forgetPwd.setText(underlineText(forgetPwd.getText().toString()));
        forgetPwd.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        back.setOnClickListener(this);
        QQ.setOnClickListener(this);
        WX.setOnClickListener(this);
        Sina.setOnClickListener(this);

        //第三方登录
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The Sina handler is put in the shared config so onActivityResult can find it by request
        // code; the QQ handler adds itself to the SDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * The text is placed between the tags as is, so any HTML characters in it are parsed as
     * markup.
     */
    private Spanned underlineText(String text) {
        return Html.fromHtml("<u>" + text + "</u>");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register://注册
                // Request code 256 is matched in onActivityResult, where a 512 result from the
                // registration screens logs the new user in.
                ToActivityForResult(256, RegisterStep1Activity.class);
                break;
            case R.id.bt_login://登录
                if (toVerify()) {
                    requestLogin();
                }
                break;
            case R.id.tv_forgetpwd://忘记密码
                ToActivity(ForgetActivity.class, false);
                break;
            case R.id.qqLogin:
                OAuthLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.wxLogin:
                OAuthLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.sinaLogin:
                OAuthLogin(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void requestLogin() {
        final String phoneNo = userName.getText().toString().trim();
        String psd = password.getText().toString().trim();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id from TelephonyManager is sent with the credentials. Only returnCode 3
        // counts as success, and the phone number is saved under "userPhone" before the rest of
        // the login runs.
        mSahara.api.login(phoneNo, psd, tm.getDeviceId(), new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    PreferenceUtil.commitString("userPhone", phoneNo);
                    onLoginSuccess(returnMsg, returnData);
                } else
                    Tips(returnMsg);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }

        });
    }

    /**
     * Shared by the password login, the external login on code 3 and the registration result.
     * returnData is parsed as a User; its token and the whole object as JSON go to preferences,
     * and the User rides in the intent as "user" until both sync stages finish.
     */
    public void onLoginSuccess(String returnMsg, String returnData) {
        Tips(returnMsg);
        final Intent intent = new Intent();

        User user = JSON.parseObject(returnData, User.class);
        intent.putExtra("user", user);
        PreferenceUtil.commitString("token", user.token);
        PreferenceUtil.commitString("userInfo", JSON.toJSONString(user));

        final SyncDialog syncDialog = new SyncDialog(this);
        syncDialog.show();
        syncDialog.setCurrState(SyncDialog.STATE_LOAD);
        syncData(intent, syncDialog);
    }

    /**
     * First sync stage. The same callback object is passed on to syncUserInfo, so a profile
     * failure reaches the same onSyncError cleanup as a walking-data failure.
     */
    private void syncData(final Intent intent, final SyncDialog syncDialog) {
        SyncUtil syncUtil = new SyncUtil();
        syncUtil.getWalk(this, syncDialog, new SyncUtil.OnSyncDoneCallBack() {
            @Override
            public void onSyncDone() {
                syncUserInfo(intent, syncDialog, this);
            }

            @Override
            public void onSyncError() {
                // Tables are emptied before the question is asked, so a retry starts from empty
                // tables and a sign-out leaves none behind.
                deleteSQLData();
                syncDialog.dismiss();
                TipsDialog quitDialog = new TipsDialog(LoginActivity.this);
                quitDialog.setOnResultListener(new BaseDialog.OnResultListener() {
                    @Override
                    public void onResult(int resultCode, String data) {//重新同步或退出登录
                        // Result 0 reruns both stages with the same intent and dialog; -1000
                        // removes every preference, including the token and user saved in
                        // onLoginSuccess, and leaves the screen. Any other result does nothing.
                        if (resultCode == 0) {
                            syncData(intent, syncDialog);
                        }
                        if (resultCode == -1000) {
                            PreferenceUtil.removeAll();
                            onBackPressed();
                        }
                    }
                });
                quitDialog.setMsgId(R.string.sync_error_msg);
                quitDialog.show();
            }
        });
    }

    /**
     * Second sync stage, reached only from onSyncDone of the first.
     */
    private void syncUserInfo(final Intent intent, final SyncDialog syncDialog, final SyncUtil.OnSyncDoneCallBack callBack) {
        syncDialog.setCurrState(SyncDialog.STATE_USER_INFO);
        Sahara.getInstance().api.getUserInfo(new API.ResponseListener() {

            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {

                    User mUser = JSON.parseObject(returnData, User.class);//将user的json数据转成对象

                    // Server profile values overwrite the local Setting: the birthday as is,
                    // height, sex and step length through Integer.valueOf, weight through
                    // Float.valueOf.
                    Setting setting = Setting.getInstance(LoginActivity.this);
                    setting.setDate(mUser.birthDay);
                    setting.setHeight(Integer.valueOf(mUser.height));
                    setting.setSex(Integer.valueOf(mUser.sex));
                    setting.setStepLength(Integer.valueOf(mUser.distanceStep));
                    setting.setWeight(Float.valueOf(mUser.weight));

                    syncDialog.setCurrState(SyncDialog.STATE_DONE);
                    // The main screen opens only here, after both stages succeed, and this
                    // activity is passed true in the call that opens it.
                    ToActivity(intent, MainActivity.class, true);

                } else {
                    // Any code other than 3, like a network error below, goes to the shared error
                    // path.
                    callBack.onSyncError();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                callBack.onSyncError();
            }
        });
    }

    /**
     * Password length is not checked here, unlike on the registration screen; only emptiness of
     * either trimmed field, then the phone format, are tested.
     */
    private boolean toVerify() {
        boolean flag = false;
        String user = userName.getText().toString().trim();
        String pwd = password.getText().toString().trim();

        if (StringUtil.isEmpty(pwd) || StringUtil.isEmpty(user))
            Tips("用户名或者密码不能为空");
        else if (!StringUtil.isMobilePhone(user)) {
            Tips("手机号格式不正确");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Empties all ten tables reachable through the session DAOs: step, target, run, kilometer,
     * history, weight and heart records.
     */
    private void deleteSQLData() {
        Sahara.getInstance().session.getWalkingStepDao().deleteAll();
        Sahara.getInstance().session.getRunningStepDao().deleteAll();
        Sahara.getInstance().session.getTargetStepDao().deleteAll();
        Sahara.getInstance().session.getTargetWeightDao().deleteAll();
        Sahara.getInstance().session.getRunKilometerDao().deleteAll();
        Sahara.getInstance().session.getWalkHistoryDao().deleteAll();
        Sahara.getInstance().session.getRunHistoryDao().deleteAll();
        Sahara.getInstance().session.getRunKilometerHistoryDao().deleteAll();
        Sahara.getInstance().session.getWeightDao().deleteAll();
        Sahara.getInstance().session.getHeartDao().deleteAll();
    }

    /**
     * 授权。如果授权成功，则获取用户信息
     *
     * @param platform
     */
    private void OAuthLogin(final SHARE_MEDIA platform) {

        // After authorization completes, the nested listener fetches the platform profile and
        // exchanges its key for a server login.
        mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Tips("授权开始");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Tips("授权错误");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                //获取相关授权信息
                mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        String json = JSON.toJSONString(info);
                        LogUtil.i("OAuthSuccess", json);

                        // SINA uses "uid" with provider 2, QQ "openid" with provider 0, WEIXIN
                        // "openid" with provider 1. Any other platform leaves the key null and
                        // provider 0, and String.valueOf turns an absent map entry into the text
                        // "null".
                        String externalKey = null;
                        int provider = 0;
                        if (platform == SHARE_MEDIA.SINA) {
                            externalKey = String.valueOf(info.get("uid"));
                            provider = 2;
                        } else if (platform == SHARE_MEDIA.QQ) {
                            externalKey = String.valueOf(info.get("openid"));
                            provider = 0;
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            externalKey = String.valueOf(info.get("openid"));
                            provider = 1;
                        }

                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Final copies so the inner listener can read the chosen key and provider.
                        final String finalExternalKey = externalKey;
                        final int finalProvider = provider;
                        mSahara.api.externalLogin(externalKey, provider, tm.getDeviceId(), new API.ResponseListener() {

                            @Override
                            public void onResponse(int returnCode, String returnMsg,
                                                   String returnData) {
                                // Code 41 opens registration with externalKey and provider as
                                // extras; RegisterStep1Activity reuses its starting intent, so
                                // these extras stay on the intent it hands to step two. Code 3
                                // logs in directly.
                                if (returnCode == 41) {
                                    Tips(returnMsg);
                                    Intent intent = new Intent();
                                    intent.putExtra("externalKey", finalExternalKey);
                                    intent.putExtra("provider", finalProvider);
                                    ToActivityForResult(256, intent, RegisterStep1Activity.class);
                                } else if (returnCode == 3) {
                                    onLoginSuccess(returnMsg, returnData);
                                } else {
                                    Tips(returnMsg);
                                }
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                Tips(error);
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Tips("授权取消");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs first so a Sina or QQ authorization started by doOauthVerify can complete when a
        // handler is registered for this request code.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // This pair arrives when RegisterStep1Activity forwards the result of step two; data then
        // holds returnMsg and returnData, fed to onLoginSuccess just like a normal login reply.
        if (requestCode == 256 && resultCode == 512) {
            String msg = data.getStringExtra("returnMsg");
            String returnData = data.getStringExtra("returnData");
            onLoginSuccess(msg, returnData);
        }
    }
}
