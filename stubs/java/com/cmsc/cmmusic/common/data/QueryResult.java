// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): month subscription query reply.
package com.cmsc.cmmusic.common.data;

public class QueryResult extends Result {

    public QueryResult(String resCode, String resMsg) {
        super(resCode, resMsg);
    }
}
