package net.eldazo.sahara.tool.umengthirdauthlogin;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;

/**
 * Des:  集成Umeng第三方登陆接口
 *
 */

public interface IUmengLogin {

    //QQ
    void loginQQ(Activity activity, UMShareAPI umShareAPI);

    //微信
    void loginWeChat(Activity activity, UMShareAPI umShareAPI);

    //新浪微博
    void loginSina(Activity activity, UMShareAPI umShareAPI);
}
