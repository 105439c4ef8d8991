/*
 * Callback for a third-party login: it gets the user id and login type, or an error message.
 */
package net.eldazo.sahara.tool.umengthirdauthlogin;

/**
 * Des:  友盟第三方登陆结果接口
 */
public interface IUmengLoginResult {
    void verificationToSuccess(String uid, int loginType);
    void verificationToFail(String errorMessage);
}
