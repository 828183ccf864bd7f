// Stand-in for Google Play services' task completion listener queue: not the real library; flush(task) hands
// the task to the listeners queued so far, once each.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

final class CompletionListenerQueue<TResult> {
    private final List<CompletionListenerEntry<TResult>> listeners = new ArrayList<>();

    void add(CompletionListenerEntry<TResult> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void flush(Task<TResult> task) {
        List<CompletionListenerEntry<TResult>> due;
        synchronized (listeners) {
            due = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListenerEntry<TResult> listener : due) {
            listener.onComplete(task);
        }
    }
}
