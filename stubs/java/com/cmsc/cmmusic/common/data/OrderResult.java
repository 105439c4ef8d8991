// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): order or download address reply.
package com.cmsc.cmmusic.common.data;

public class OrderResult extends Result {
    private int resultCode;
    private String downUrl;

    public OrderResult(String resCode, String resMsg, int resultCode, String downUrl) {
        super(resCode, resMsg);
        this.resultCode = resultCode;
        this.downUrl = downUrl;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
