/*
 * Turns account actions into API calls tagged with the interface's action strings, then handles
 * the broadcast Intent that comes back for each tag and reports to the view. Multi-field requests
 * arrive as one pipe-separated string, which splitHashMap turns into a map whose values follow the
 * order of the keys given. The phone number of a change or first registration, and the third-party
 * type of a bind, are kept in fields between the request and its reply, because the reply handling
 * needs them and the Result does not carry them. A returnCode of 3 selects the success branch in
 * every handler except password change, which shows the message either way.
 */
package net.eldazo.sahara.ui.myaccount.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.myaccount.model.UserAccountInfo;
import net.eldazo.sahara.ui.myaccount.view.IMyAccountView;

public class MyAccountPresenterImpl extends PresenterImp<API,IMyAccountView> implements IMyAccountPresenter{

    /**
     * Number from the latest changePhoneNum or registerPhoneAndPwd call; it is written to
     * preferences only when that request's reply has returnCode 3.
     */
    private String newPhoneNO;
    private int mThirdType;

    public MyAccountPresenterImpl(IMyAccountView iView) {
        super(iView);
    }

    @Override
    public void requestData() {
        api.requestUserAccountInfo(REQUEST_ACCOUNT_DATA);
    }

    @Override
    public void changePhoneNum(String changePhoneArgs) {
        // Argument order must match the keys, so "n|c|p|o" gives newPhoneNo n, validateCode c,
        // password p and phoneNo o.
        requestChangePhoneNo(splitHashMap(new String[]{"newPhoneNo", "validateCode","password","phoneNo"},changePhoneArgs));
    }

    @Override
    public void getAuthCode(String phoneNO,String type) {
        HashMap<String,String> map = new HashMap<>();
        map.put("phoneNo",phoneNO);
        map.put("codeType",type);
        api.getAuthCode(map,GET_AUTH_CODE );
    }

    @Override
    public void changePwd(String changePwdArgs) {
         requestChangePwd(splitHashMap(new String[]{"newPsw", "oldPsw","phoneNo"}, changePwdArgs));
    }

    @Override
    public void registerPhoneAndPwd(String registerPhoneAndPwdArgs) {
        HashMap<String,String> map = splitHashMap(new String[]{"phoneNo", "validateCode", "password"},registerPhoneAndPwdArgs);
        newPhoneNO = map.get("phoneNo");
        api.firstRegisterInfo(map,FIRST_REGISTER_INFO);
    }

    @Override
    public void voidOtherBingder(String thirdKey, int thirdType) {
        // Saved here so the success branch of dealReceive can tell the view which type was bound.
        mThirdType = thirdType;
        HashMap<String,String> map = new HashMap<>();
        map.put("thirdKey",thirdKey);
        map.put("thirdType",String.valueOf(thirdType));
        api.otherThirdBinder(map,OTHER_THIRD_BINDER);
    }

    private void requestChangePwd(HashMap<String,String> args){
        api.changePsw(args,CHANGE_PWD);
    }

    private void requestChangePhoneNo(HashMap<String,String> args){
        newPhoneNO = args.get("newPhoneNo");
        api.changePhoneNo(args,CHANGE_PHONE_NO);
    }

    /**
     * Splits args on '|' into exactly keys.length values. Example: keys {newPsw, oldPsw, phoneNo}
     * and "a|b|c": indexOf gives 1, then 3, then -1, so the values are "a", "b", and the last key
     * takes the rest from index 4, "c". With fewer separators than keys minus one, indexOf returns
     * -1 early and substring throws; extra separators stay inside the last value.
     */
    private HashMap<String,String> splitHashMap(String[] keys,String args){
        int pagaCount = keys.length;
        String[] values = new String[pagaCount];
        int start = 0,end = 0;
        for(int i = 0; i < pagaCount ; i++ ){
            end = args.indexOf("|",start);
            if(i == pagaCount -1 ){
                values[i] = args.substring(start,args.length());
            }else{
                values[i] = args.substring(start,end);
            }
            start = end+1;
        }
        HashMap<String,String> map = new HashMap<>();
        for(int i = 0; i < pagaCount; i++){
            map.put(keys[i],values[i]);
        }
        return map;
    }

    @Override
    public void dealReceive(Intent intent) {
        if(CHANGE_PHONE_NO.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            if(result.returnCode == 3){
                PreferenceUtil.commitString(Constants.PHONE_NO,newPhoneNO);
                iView.showChangePhoneNoResult(result.returnMsg,newPhoneNO);
            }else {
                iView.showChangePhoneNoFail(result.returnMsg);
            }
        }else if(GET_AUTH_CODE.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            if(result.returnCode == 3){
                iView.tipsSendsAuthSuccess(result.returnMsg);
            }else{
                iView.tipsSendsAuthFail(result.returnMsg);
            }
        }else if(CHANGE_PWD.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            iView.showChangePwdResult(result.returnMsg);
        }else if(REQUEST_ACCOUNT_DATA.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            if(3 == result.returnCode){
                // A JSON body that parses to null produces no view call at all, neither the info
                // nor the failure tip.
                UserAccountInfo userAccountInfo = JSON.parseObject(result.returnData,UserAccountInfo.class);
                if(userAccountInfo != null)
                    iView.showUserAccountInfo(isAuth(userAccountInfo.sina),isAuth(userAccountInfo.weChat), isAuth(userAccountInfo.QQ),userAccountInfo.phoneNo);
            }else{
                iView.tipsGetUserAccountFail(result.returnMsg);
            }
        }else if(FIRST_REGISTER_INFO.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            if(3 == result.returnCode){
                PreferenceUtil.commitString(Constants.PHONE_NO,newPhoneNO);
                iView.tipsFirstRegisterInfoResult(result.returnMsg);
                iView.showFirstRegisterPhoneNO();
            }else{
                iView.tipsFirstRegisterInfoResult(result.returnMsg);
            }
        }else if(OTHER_THIRD_BINDER.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            if(3 == result.returnCode){
                iView.tipsThirdBinderSuccess(result.returnMsg,mThirdType);
            }else{
                iView.tipsThirdBinderFail(result.returnMsg);
            }
        }
    }

    /**
     * Turns a binding flag into the label the view shows: true gives the bound text, false the
     * not-verified text.
     */
    private String isAuth(boolean code){
        return code ? "已绑定":"未验证";
    }
}
