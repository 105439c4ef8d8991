// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): SDK set-up, which has nothing to set up here.
package com.cmsc.cmmusic.init;

import android.app.Activity;
import android.content.Context;

public class InitCmmInterface {

    public static void initSDK(Activity activity) {
    }

    public static void initCmmEnv(Context context) {
    }

    public static void exitApp(Activity activity) {
    }
}
