package net.eldazo.sahara.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * wechat callback
 */
public class WXEntryActivity extends WXCallbackActivity {
}
