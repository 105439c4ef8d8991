/*
 * Watches the SMS provider and, on each change, reads the newest inbox message and sends the first
 * six-digit code in it to the Handler given at construction. Because the Handler is also passed to
 * the ContentObserver superclass, onChange runs on that Handler's thread.
 */
package net.eldazo.sahara.tool.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

    private Handler mHandler ;
    // 发送验证码消息时使用的 what 值
    private int MSG_OUTBOXCONTENT = 1 ;
    private Context mContext;

    public SmsObserver(Handler handler, Context context) {
        super(handler);
        mHandler = handler ;
        mContext = context ;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Sorting by date in descending order puts the newest message first, and only that row is
        // read.
        Uri outSMSUri = Uri.parse("content://sms/inbox");
        Cursor c = mContext.getContentResolver().query(outSMSUri, null,
                null, null, "date desc");
        String ms = null ;
        // 最新一条收件箱消息
        if (c.moveToNext()) {
            ms = c.getString(c.getColumnIndex("body")) ;
            // The message object is the six-digit code, or null when the body contains no run of
            // six digits.
            mHandler.obtainMessage(MSG_OUTBOXCONTENT, getVerifyCode4SMS(ms)).sendToTarget();
        }
        c.close();
    }

    public static String getVerifyCode4SMS(String SmSbody) {
        String verifyCode = null;
        // Finds the first run of six digits: "Your code is 482913." gives 482913, and a longer run
        // such as 12345678 yields 123456.
        String regEx = "\\d{6}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(SmSbody);
        if (m.find()) {
            verifyCode = m.group();
        }
        return verifyCode;
    }
}
