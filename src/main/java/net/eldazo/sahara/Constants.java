/*
 * Shared string keys and values; TOKEN equals the "token" key that BaseActivity.loginLost reads
 * and removes.
 */
package net.eldazo.sahara;

public class Constants {
    public static final String TOKEN = "token";
    public static final String IS_FIRST_USE = "isFirstUse";
    public static final String USER_ID = "userId";
    public static final String PHONE_NO = "phoneNo";
    public static final String NOTHING_TIPS = "nothingTips";
    public static final String MIGU_CHANNEL_ID = "0146921";
}
