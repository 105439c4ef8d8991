/*
 * Declares the account screen's requests and the action tags they use; the implementation hands
 * each tag to the API with the request and later matches the reply Intent's action against the
 * same tag.
 */
package net.eldazo.sahara.ui.myaccount.presenter;

import net.eldazo.lib.presenter.IPresenter;

public interface IMyAccountPresenter extends IPresenter{
    String REQUEST_ACCOUNT_DATA = "requestdata";
    String CHANGE_PHONE_NO = "changephoneno";
    String GET_AUTH_CODE = "getauthcode";
    String CHANGE_PWD = "changePWd";
    String FIRST_REGISTER_INFO = "firstRegisterInfo";
    String OTHER_THIRD_BINDER = "otherThirdBinder";

    void requestData();

    void changePhoneNum(String changePhoneArgs);

    void getAuthCode(String phoneNO,String type);

    void changePwd(String changePwdArgs);

    void registerPhoneAndPwd(String registerPhoneAndPwdArgs);

    void voidOtherBingder(String thirdKey,int thirdType);
}
