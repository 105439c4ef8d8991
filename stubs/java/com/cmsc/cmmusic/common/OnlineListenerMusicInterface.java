// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): stream address of a song, refused unless paid.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.StreamRsp;

public class OnlineListenerMusicInterface {

    public static StreamRsp getStream(Context context, String contentId, String codeRate) {
        return CPManagerInterface.paid
                ? new StreamRsp(CPManagerInterface.OK, "成功", CPManagerInterface.HOST + "stream/" + contentId + "_" + codeRate + ".mp3")
                : new StreamRsp(CPManagerInterface.UNPAID, "未订购，不能试听", null);
    }
}
