// Stand-in for the old Umeng social SDK (com.umeng.socialize.controller): sign-in that answers with a stable id per platform.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

    private final SocializeConfig config = SocializeConfig.getSocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Bundle value = new Bundle();
        value.putString("uid", id(platform));
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = new HashMap<>();
        info.put("uid", id(platform));
        info.put("openid", id(platform));
        listener.onComplete(200, info);
    }

    /** Same id as the 6.x stand-in gives, so one third-party account serves both. */
    private static String id(SHARE_MEDIA platform) {
        return platform.name().toLowerCase(Locale.US) + "-user";
    }
}
