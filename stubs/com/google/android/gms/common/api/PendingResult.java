// Stand-in for Google Play services' PendingResult: not the real library; it holds a result that is already there
// and hands it to the callback set with setResultCallback.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back at once on the caller's thread, where the library posts the callback.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
