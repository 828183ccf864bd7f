// Stand-in for Google Play services' PendingResult (obfuscated name g): not the real library; it holds a result
// that is already there and hands it to the callback set with a(j).
package com.google.android.gms.common.api;

public class g<R> {
    private final R result;

    public g(R result) {
        this.result = result;
    }

    public void a(j<? super R> callback) {
        callback.a(result);
    }
}
