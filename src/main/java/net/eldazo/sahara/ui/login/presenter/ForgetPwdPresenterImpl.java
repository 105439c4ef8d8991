/*
 * Validates the forgot-password form and drives the two server calls it needs: requesting a
 * verification code and resetting the password. Failed input checks are reported straight to the
 * view through registResult(false, msg); valid input calls the API and shows a progress dialog.
 * Replies come back as intents named "getauthcode" or RESET_PWD, matching the names from
 * addAction, and onReceive turns each into view calls and hides the progress.
 */
package net.eldazo.sahara.ui.login.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.dialogtool.TimeCount;
import net.eldazo.sahara.ui.login.view.IForgetPwdView;

public class ForgetPwdPresenterImpl extends PresenterImp<API, IForgetPwdView> implements IForgetPwdPresenter {
    private IForgetPwdView forgetPwdView;

    public ForgetPwdPresenterImpl(IForgetPwdView iView) {
        super(iView);
        forgetPwdView=iView;
    }
    /**
     * Created for each code request; onReceive uses it to stop the countdown when the reply's
     * returnCode is not 3.
     */
    private TimeCount timeCount;
    @Override
    public void getCode(TextView textView, EditText phoneNo) {
        if(TextUtils.isEmpty(phoneNo.getText())){
            forgetPwdView.registResult(false,"手机号不能为空");
        }else if(phoneNo.getText().length()!=11){
            forgetPwdView.registResult(false,"请输入有效的手机号码");
        }else {
            HashMap<String,String> params=new HashMap<>();
            params.put("codeType","2");
            params.put("phoneNo",phoneNo.getText().toString());
            api.getAuthCode(params,"getauthcode");
            // TimeCount is started as soon as the request is sent, before any reply.
            timeCount = new TimeCount(60000,1000, textView);
            timeCount.start();
            forgetPwdView.showProgress("获取验证码中...");
        }
    }

    @Override
    public void onReceive(Intent action) {
        Result result=action.getParcelableExtra("Result");
        if("getauthcode".equals(action.getAction())){
            // Any returnCode other than 3 cancels the countdown and runs its onFinish at once; the
            // returned message is passed on to the view in either case.
            if(result.returnCode!=3){
                if(timeCount!=null){
                    timeCount.cancel();
                    timeCount.onFinish();
                }
            }
            forgetPwdView.registResult(false,result.returnMsg);
            forgetPwdView.hideProgress();
        }else if(RESET_PWD.equals(action.getAction())){
            if(result.returnCode==3){
                forgetPwdView.registResult(true,null);
            }
            forgetPwdView.registResult(false,result.returnMsg);
            forgetPwdView.hideProgress();
        }
    }

    @Override
    public String[] addAction() {
        return new String[]{"getauthcode",RESET_PWD};
    }

    @Override
    public void reset(EditText phoneNo, EditText code, EditText pwd, EditText pwd_confirm) {
        if(TextUtils.isEmpty(phoneNo.getText())){
            forgetPwdView.registResult(false,"手机号不能为空");
        }else if(phoneNo.getText().length()!=11){
            forgetPwdView.registResult(false,"请输入有效的手机号码");
        }else if(code.getText().toString().length()!=6){
            forgetPwdView.registResult(false,"请输入正确的验证码！");
        }else if(TextUtils.isEmpty(pwd.getText())){
            forgetPwdView.registResult(false,"密码不能为空");
        }else if(pwd.getText().length()<6||pwd.getText().length()>20){
            forgetPwdView.registResult(false,"密码限制为6位至20位，不限字符");
        }else if(!pwd.getText().toString().equals(pwd_confirm.getText().toString())){
            forgetPwdView.registResult(false,"两次密码输入不一致");
        }else {
            HashMap<String,String> params=new HashMap<>();
            params.put("newPsw",pwd.getText().toString());
            params.put("phoneNo",phoneNo.getText().toString());
            params.put("validateCode",code.getText().toString());
            api.findPwd(params);
            forgetPwdView.showProgress("重置密码中...");
        }
    }
}
