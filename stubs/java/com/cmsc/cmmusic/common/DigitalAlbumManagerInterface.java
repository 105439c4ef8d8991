// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): digital album purchase, refused unless paid.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class DigitalAlbumManagerInterface {

    public static void orderDigitalAlbum(Context context, String albumId, CMMusicCallback<OrderResult> callback) {
        callback.operationResult(CPManagerInterface.paid
                ? new OrderResult(CPManagerInterface.OK, "购买成功", 1, null)
                : new OrderResult(CPManagerInterface.UNPAID, "购买失败，未付费", 0, null));
    }
}
