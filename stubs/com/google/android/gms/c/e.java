// Stand-in for Google Play services' task listener entry (obfuscated name e): not the real library; runs the
// listener on its executor.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class e<TResult> {
    private final Executor executor;
    private final a<TResult> listener;

    e(Executor executor, a<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void a(final b<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
