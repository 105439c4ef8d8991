// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): stream address of a song on the app server setting, refused unless paid.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.StreamRsp;

public class OnlineListenerMusicInterface {

    public static StreamRsp getStream(Context context, String contentId, String codeRate) {
        return CPManagerInterface.paid
                ? new StreamRsp(CPManagerInterface.OK, "成功", context.getString(context.getResources()
                        .getIdentifier("server_url", "string", context.getPackageName())) + "stream/" + contentId)
                : new StreamRsp(CPManagerInterface.UNPAID, "未订购，不能试听", null);
    }
}
