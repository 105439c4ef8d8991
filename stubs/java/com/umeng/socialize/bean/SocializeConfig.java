// Stand-in for the old Umeng social SDK (com.umeng.socialize.bean): the sign-in handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig config = new SocializeConfig();
    private final List<UMSsoHandler> handlers = new ArrayList<>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getRequestCode() == handler.getRequestCode()) {
                handlers.set(i, handler);
                return;
            }
        }
        handlers.add(handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
