// Stand-in for the old Umeng social SDK (com.umeng.socialize.sso): Sina Weibo sign-in.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    @Override
    public int getRequestCode() {
        return 5650;
    }
}
