// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): stream address reply.
package com.cmsc.cmmusic.common.data;

public class StreamRsp extends Result {
    private String streamUrl;

    public StreamRsp(String resCode, String resMsg, String streamUrl) {
        super(resCode, resMsg);
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
