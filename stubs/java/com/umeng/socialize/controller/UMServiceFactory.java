// Stand-in for the old Umeng social SDK (com.umeng.socialize.controller): hands out the one social service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    private static UMSocialService service;

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        if (service == null) {
            service = new UMSocialService();
        }
        return service;
    }
}
