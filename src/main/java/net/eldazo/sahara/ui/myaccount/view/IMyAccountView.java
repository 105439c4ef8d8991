/*
 * Screen callbacks the account presenter calls when each request's reply arrives.
 */
package net.eldazo.sahara.ui.myaccount.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IMyAccountView extends IView<API>{

    /**
     * newPhoneNO is the number the presenter kept from the request, already saved to preferences
     * when this is called.
     */
    void showChangePhoneNoResult(String result,String newPhoneNO);

    void tipsSendsAuthSuccess(String msg);

    void tipsSendsAuthFail(String msg);

    void showChangePwdResult(String result);

    /**
     * The presenter passes four values in order: the sina, weChat and QQ binding labels, then the
     * phone number.
     */
    void showUserAccountInfo(String... authInfo);

    void tipsGetUserAccountFail(String msg);

    void tipsFirstRegisterInfoResult(String returnMsg);

    void tipsThirdBinderSuccess(String msg,int thirdType);

    void tipsThirdBinderFail(String msg);

    void showFirstRegisterPhoneNO();

    /**
     * 修改手机号码失败
     * @param msg
     */
    void showChangePhoneNoFail(String msg);
}
