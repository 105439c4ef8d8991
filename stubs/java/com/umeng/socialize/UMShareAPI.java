// Stand-in for the Umeng social SDK 6.x (com.umeng.socialize): third-party sign-in that answers with a stable id per platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = platform.name().toLowerCase(Locale.US) + "-user";
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        // Answers at once; Umeng's answer comes only after the platform's sign-in screen returns.
        listener.onComplete(platform, 0, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
