// Stand-in for Google Play services' task completion listener entry: not the real library; runs the
// listener on its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class CompletionListenerEntry<TResult> {
    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    CompletionListenerEntry(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void onComplete(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
