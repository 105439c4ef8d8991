// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): reply callback.
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
    void operationResult(T result);
}
