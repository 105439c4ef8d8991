/*
 * Drives the registration screen by validating the phone, code and password fields, sending API
 * requests, and turning result broadcasts into view calls. nextStep saves the phone number and
 * password that regist later sends, so nextStep must pass first. thirdRegist saves the third-party
 * key and type. When its THIRD_REGIST result arrives with returnCode 3, thirdLogin reuses them,
 * and the Third_Login reply stores the token, user id and phone number in preferences. Each
 * request shows progress, and each handled broadcast hides it.
 */
package net.eldazo.sahara.ui.regist.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.dialogtool.TimeCount;
import net.eldazo.sahara.ui.regist.view.IRegistView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistPresenterImpl extends PresenterImp<API, IRegistView> implements IRegistPresenter {
    private IRegistView iRegistView;
    /**
     * Countdown for the code button, built anew on each valid getCode call; it stays null until
     * the first request.
     */
    private TimeCount timeCount;
    /**
     * Phone number and password saved by a passing nextStep and read by regist; they are null
     * before that.
     */
    private String str_phoneNum;
    private String str_pwd;
    /**
     * Third-party key and type saved by thirdRegist for the follow-up thirdLogin.
     */
    private String mthirdKey;
    private String mthirdType;

    public RegistPresenterImpl(IRegistView iRegistView) {
        super(iRegistView);
        this.iRegistView = iRegistView;
    }

    @Override
    public void onReceive(Intent intent) {
        // The Result extra is read under the key "Result" before the action is checked, so each
        // handled action is expected to carry it.
        Result result = intent.getParcelableExtra("Result");

        if ("getauthcode".equals(intent.getAction())) {
            // Any returnCode other than 3 cancels the countdown and calls onFinish directly, so
            // the code button stops counting at once.
            if (result.returnCode != 3) {
                if (timeCount != null) {
                    timeCount.cancel();
                    timeCount.onFinish();
                }
            }
            iRegistView.registResult(false, result.returnMsg);
            iRegistView.hideProgress();
        } else if (REGIST.equals(intent.getAction())) {
            if (result.returnCode == 3) {
                // On returnCode 3, success is reported with the message "1", and the returnMsg
                // call below still follows.
                iRegistView.registResult(true, "1");
            }
            iRegistView.registResult(false, result.returnMsg);
            iRegistView.hideProgress();
        } else if (THIRD_REGIST.equals(intent.getAction())) {
            if (result.returnCode == 3) {
                // returnCode 3 chains straight into thirdLogin, using the key and type saved by
                // thirdRegist.
                thirdLogin();
            }
            iRegistView.registResult(false, result.returnMsg);
            iRegistView.hideProgress();
        } else  if ("Third_Login".equals(intent.getAction())) {
            iRegistView.hideProgress();
            if (result.returnCode == 3) {
                JSONObject jso = null;
                try {
                    // returnData is parsed as JSON. A missing Token, Id or PhoneNo field throws,
                    // which leaves the later fields unsaved and sends no result to the view.
                    jso = new JSONObject(result.returnData);
                    PreferenceUtil.commitString(Constants.TOKEN, jso.getString("Token"));
                    PreferenceUtil.commitInt(Constants.USER_ID, jso.getInt("Id"));
                    PreferenceUtil.commitString(Constants.PHONE_NO, jso.getString("PhoneNo"));
                    // The message "2" reports a completed third-party registration and login.
                    iRegistView.registResult(true, "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String[] addAction() {
        // These strings match the branches in onReceive, and getCode tags its request with
        // "getauthcode".
        return new String[]{"getauthcode", REGIST, THIRD_REGIST, "Third_Login"};
    }
    /**
     * 验证码
     */
    @Override
    public void getCode(TextView tv, EditText editPhoneNo) {
        // The phone number must be non-empty and exactly 11 characters long before any request is
        // sent.
        if (TextUtils.isEmpty(editPhoneNo.getText())) {
            iRegistView.registResult(false, "手机号不能为空");
        } else if (editPhoneNo.getText().length() != 11) {
            iRegistView.registResult(false, "请输入有效的手机号码");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("codeType", "1");
            params.put("phoneNo", editPhoneNo.getText()+"");
            api.getAuthCode(params, "getauthcode");
            // Created with 60000, 1000 and the button text view, then started right after the
            // request is issued.
            timeCount = new TimeCount(60000, 1000, tv);
            timeCount.start();

            iRegistView.showProgress("获取验证码中...");
        }
    }
    /**
     * 注册进入下一步
     */
    @Override
    public void nextStep(EditText phoneNo, EditText code, EditText pwd, EditText pwd_confirm) {
        // Checks run in order and only the first failure is reported: the phone, the code being
        // present, a password of 6 to 20 characters inclusive, a matching confirmation, then a
        // code of exactly 6 characters.
        if (TextUtils.isEmpty(phoneNo.getText())) {
            iRegistView.registResult(false, "手机号不能为空");
        } else if (phoneNo.getText().length() != 11) {
            iRegistView.registResult(false, "请输入有效的手机号码");
        } else if (TextUtils.isEmpty(code.getText())) {
            iRegistView.registResult(false, "验证码不能为空");
        } else if (TextUtils.isEmpty(pwd.getText())) {
            iRegistView.registResult(false, "密码不能为空");
        } else if (pwd.getText().length() < 6 || pwd.getText().length() > 20) {
            iRegistView.registResult(false, "密码限制为6位至20位，不限字符");
        } else if (!pwd.getText().toString().equals(pwd_confirm.getText().toString())) {
            iRegistView.registResult(false, "两次密码输入不一致");
        } else if(code.getText().toString().length()!=6) {
            iRegistView.registResult(false, "请输入验证码");
        }else
        {
            // Only when every check passes are the phone number and password kept for regist, with
            // success reported as the message "0".
            iRegistView.registResult(true, "0");
            str_pwd=pwd.getText().toString();
            str_phoneNum=phoneNo.getText().toString();
        }
    }

    /**
     * 注册
     * @param weight
     * @param height
     * @param sex
     * @param smsCode
     */
    @Override
    public void regist(String weight, String height, String sex, String smsCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Height", height);
        // The password and phone number come from the last passing nextStep, not from the
        // arguments.
        params.put("Password", str_pwd);
        params.put("PhoneNo",str_phoneNum);
        params.put("Sex", sex);
        params.put("Weight",weight);
        params.put("validateCode",smsCode );
        api.regist(params);
        iRegistView.showProgress("注册中...");
    }

    /**
     * 第三方登录注册
     * @param weight
     * @param height
     * @param sex
     * @param thirdType
     * @param thirdKey
     */
    @Override
    public void thirdRegist(String weight,String height,String sex,String thirdType,String thirdKey) {
        mthirdKey=thirdKey;
        mthirdType=thirdType;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("height", height);
        params.put("Sex", sex);
        params.put("weight", weight);
        // The device value is fixed at "1" and the registration key is sent empty.
        params.put("LoginDevice", "1");
        params.put("clientVersion",iRegistView.getVersionName());
        params.put("registkey", "");
        params.put("thirdKey", thirdKey);
        params.put("thirdProvider", thirdType);
        api.thirdRegist(params);
        iRegistView.showProgress("注册中...");
    }
    public void thirdLogin(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", iRegistView.getVersionName());
        // Uses the same fixed device value and empty key as thirdRegist, plus the third-party key
        // and type it saved.
        params.put("loginDevice", "1");
        params.put("registKey", "");
        params.put("thirdKey",mthirdKey );
        params.put("thirdType", mthirdType);
        api.thirdLogin(params);
        iRegistView.showProgress("登录中...");
    }
}
