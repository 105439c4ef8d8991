// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): SMS sign-in, which always succeeds.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public class UserManagerInterface {

    public static void smsAuthLogin(Context context, CMMusicCallback<Result> callback) {
        callback.operationResult(new Result(CPManagerInterface.OK, "登录成功"));
    }
}
