/*
 * Plain data holder for three third-party binding flags, an id and a phone number.
 */
package net.eldazo.sahara.ui.myaccount.model;

/**
 * Fuction：第三方账号验证情况和 手机号
 */
public class UserAccountInfo {
    public boolean sina;
    public boolean weChat;
    public boolean QQ;
    public int id;
    public String phoneNo;
}
