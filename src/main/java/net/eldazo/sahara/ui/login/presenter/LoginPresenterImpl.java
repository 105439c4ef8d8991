/*
 * Validates login input, sends password or third-party login requests through the API, and handles
 * the replies. Replies arrive as intents whose action is LOGIN or THIRD_LOGIN and carry a Result.
 * returnCode 3 means success, after which the token, user id and phone number from returnData are
 * saved to preferences. The view then either finishes, when it was opened because of a login
 * elsewhere, or reports success. A third-party reply with returnCode 0 is reported as "toRegist"
 * so the view can start registration.
 */
package net.eldazo.sahara.ui.login.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.login.view.ILoginView;

public class LoginPresenterImpl extends PresenterImp<API, ILoginView> implements ILoginPresenter {
    private ILoginView iLoginView;

    public LoginPresenterImpl(ILoginView iView) {
        super(iView);
        iLoginView=iView;
    }

    @Override
    public void onReceive(Intent action) {
        Result result=action.getParcelableExtra("Result");
        if(ILoginPresenter.LOGIN.equals(action.getAction())){
            // Hidden before branching so every reply, success or failure, closes the dialog.
            iLoginView.hideProgress();
            if(result.returnCode==3){
                JSONObject jso=JSON.parseObject(result.returnData);
                // For example, returnData {"Token":"t","Id":7,"PhoneNo":"p"} stores "t", 7 and
                // "p"; getIntValue gives 0 if Id is absent.
                PreferenceUtil.commitString(Constants.TOKEN,jso.getString("Token"));
                PreferenceUtil.commitInt(Constants.USER_ID,jso.getIntValue("Id"));
                PreferenceUtil.commitString(Constants.PHONE_NO,jso.getString("PhoneNo"));
                // Clearing the flag stops LoginActivity from showing the signed-in-elsewhere
                // notice on its next start.
                PreferenceUtil.removeKey("isOtherLogin");
                if(iLoginView.isOtherLogin()){
                    iLoginView.finishActivity();
                }else {
                    iLoginView.loginResult(true,null);
                }
            }else {
                iLoginView.loginResult(false,result.returnMsg);
            }
        }else if(ILoginPresenter.THIRD_LOGIN.equals(action.getAction())){
            iLoginView.hideProgress();
            if(result.returnCode==3){
                JSONObject jso=JSON.parseObject(result.returnData);
                PreferenceUtil.commitString(Constants.TOKEN,jso.getString("Token"));
                PreferenceUtil.commitInt(Constants.USER_ID,jso.getIntValue("Id"));
                PreferenceUtil.commitString(Constants.PHONE_NO,jso.getString("PhoneNo"));
                PreferenceUtil.removeKey("isOtherLogin");
                if(iLoginView.isOtherLogin()){
                    iLoginView.finishActivity();
                }else {
                    iLoginView.loginResult(true,null);
                }
            }else if(result.returnCode==0){
                // Third-party account not bound yet: go to registration
                iLoginView.loginResult(false,"toRegist");
            }else {
                iLoginView.loginResult(false,result.returnMsg);
            }
        }
    }

    @Override
    public String[] addAction() {
        return new String[]{LOGIN,THIRD_LOGIN};
    }

    @Override
    public void login(EditText username, EditText password) {
        if(!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(password.getText())){
            // Length is checked on the trimmed password but the untrimmed text is sent, so "
            // 123456 " passes with its surrounding spaces kept.
            if(password.getText().toString().trim().length()<6 || password.getText().toString().trim().length() > 20){
                iLoginView.loginResult(false,"密码长度为6到20位");
                return;
            }
            // The last three arguments are the app version, "1" and an empty string; thirdLogin
            // sends the same values as clientVersion, loginDevice and registKey.
            api.login(username.getText().toString(),password.getText().toString(),iLoginView.getVersionName(),"1","");
            iLoginView.showProgress("登录中...");
        }else{
            iLoginView.loginResult(false,"用户名密码不能为空");
        }
    }

    @Override
    public void thirdLogin(String key, String type) {
        // No input check is made here: key may be null if the platform reply lacked the expected
        // field.
        HashMap<String,String> params=new HashMap<>();
        params.put("clientVersion",iLoginView.getVersionName());
        params.put("loginDevice","1");
        params.put("registKey","");
        params.put("thirdKey",key);
        params.put("thirdType",type);
        api.thirdLogin(params);
        iLoginView.showProgress("登录中...");
    }
}
