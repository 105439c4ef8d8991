/*
 * Watches the SMS provider and hands a six-digit code from the newest inbox message to a Handler.
 * The caller constructs it with a Context and a Handler, then calls registerSmsObserver. The
 * Handler given to the constructor both dispatches onChange and receives the result. Each change
 * queries the inbox and, if a code is found, sends message 11111 with the code string as obj.
 */
package net.eldazo.sahara.dialog.dialogtool;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsAutoWrite extends ContentObserver {

    private Context mContext;

    private Handler mhandler;

    public SmsAutoWrite(Context mContext, Handler mHandler) {
        super(mHandler);
        this.mContext = mContext;
        this.mhandler = mHandler;
    }

    /**
     * Registering with notifyForDescendants true means changes under sub-paths such as inbox or
     * raw also call onChange.
     */
    public void registerSmsObserver() {
        Uri SMS_URI = Uri.parse("content://sms");
        // 注册监听短信数据库的变化
        mContext.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        // Changes to the raw table are skipped here; only later changes lead to an inbox query.
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }
        Uri inboxuri = Uri.parse("content://sms/inbox");
        // Sorting by date descending puts the newest message first, so only that row is examined.
        Cursor mCursor = mContext.getContentResolver().query(inboxuri, null, null, null,
                "date desc");
        if (mCursor != null) {
            try {
                if (mCursor.moveToFirst()) {
                    mCursor.getString(mCursor.getColumnIndex("address"));

                    String SMScontent = mCursor.getString(mCursor.getColumnIndex("body"));
                    // The first run of six digits wins, even inside a longer number: a body with
                    // "1234567" yields "123456".
                    Pattern mPattern = Pattern.compile("(\\d{6})");
                    Matcher matcher = mPattern.matcher(SMScontent);
                    if (matcher.find()) {
                        String code = matcher.group(0);
                        // 更新自己的ui的handler的方法，更新短信验证码；
                        mhandler.obtainMessage(11111, code).sendToTarget();
                    }
                }
            } finally {
                mCursor.close();
            }
        }
    }
}
