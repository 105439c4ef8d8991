/*
 * Starts QQ, WeChat or Sina OAuth through UMShareAPI with this object as the listener. It records
 * which platform was asked for and passes the returned id, or a fixed failure message, to the
 * IUmengLoginResult given to the constructor.
 */
package net.eldazo.sahara.tool.umengthirdauthlogin;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Des:   友盟第三方登陆的授权
 */
public class UMengOtherLogin implements UMAuthListener ,IUmengLogin{

    private IUmengLoginResult mUmengLoginResult = null ;

    public UMengOtherLogin(IUmengLoginResult umengLoginResult){
        this.mUmengLoginResult = umengLoginResult ;
    }

    /**
     * 0 means QQ, 1 WeChat and 2 Sina. Each login method sets it, and onComplete reads it later to
     * pick the id key and report the type.
     */
    private int thirdType ;

    @Override
    public void loginQQ(Activity activity, UMShareAPI umShareAPI) {
        thirdType = 0 ;
        umShareAPI.doOauthVerify(activity, SHARE_MEDIA.QQ, this);
    }

    @Override
    public void loginWeChat(Activity activity, UMShareAPI umShareAPI) {
        thirdType = 1 ;
        umShareAPI.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, this);
    }

    @Override
    public void loginSina(Activity activity, UMShareAPI umShareAPI) {
        thirdType = 2 ;
        umShareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, this);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // Sina returns the user id under "uid", the others under "openid". The stored thirdType
        // decides this, not the platform argument.
        if(2 == thirdType){
            mUmengLoginResult.verificationToSuccess(data.get("uid"), thirdType);
        }else{
            mUmengLoginResult.verificationToSuccess(data.get("openid"), thirdType);
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        mUmengLoginResult.verificationToFail("授权失败，请稍后再试!");
    }

    /**
     * Cancelling calls neither result method, so the caller gets no notice.
     */
    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {

    }
}
