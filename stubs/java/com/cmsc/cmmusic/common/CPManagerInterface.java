// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): month subscription and download addresses, unpaid unless a test sets paid.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;

public class CPManagerInterface {

    /** Set only by tests: true answers as for a user who holds the month subscription. */
    public static boolean paid;

    static final String OK = "000000";
    static final String UNPAID = "UNPAID";
    static final String HOST = "http://music.example/";

    public static QueryResult queryCPMonth(Context context, String channelId) {
        return paid ? new QueryResult(OK, "已订购包月") : new QueryResult(UNPAID, "未订购包月");
    }

    public static void openCPMonth(Context context, String channelId, String remark, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(paid ? new OrderResult(OK, "订购成功", 1, null) : new OrderResult(UNPAID, "订购失败", 0, null));
    }

    public static void queryCPFullSongDownloadUrl(Context context, String channelId, String contentId, String codeRate, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(download("full/" + channelId + "/" + contentId + "_" + codeRate + ".mp3"));
    }

    public static void queryCPVibrateRingDownloadUrl(Context context, String channelId, String contentId, String codeRate, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(download("ring/" + channelId + "/" + contentId + "_" + codeRate + ".mp3"));
    }

    public static void getCPFullSongTimeDownloadUrl(Context context, String contentId, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(download("full/" + contentId + ".mp3"));
    }

    public static void queryCPVibrateRingTimeDownloadUrl(Context context, String contentId, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(download("ring/" + contentId + ".mp3"));
    }

    private static OrderResult download(String path) {
        return paid ? new OrderResult(OK, "成功", 1, HOST + path) : new OrderResult(UNPAID, "未订购，不能下载", 0, null);
    }
}
