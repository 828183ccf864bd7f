// Stand-in for Google Play services' task listener queue (obfuscated name h): not the real library; a(task)
// hands the task to the listeners queued so far, once each.
package com.google.android.gms.c;

import java.util.ArrayList;
import java.util.List;

final class h<TResult> {
    private final List<e<TResult>> listeners = new ArrayList<>();

    void a(e<TResult> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void a(b<TResult> task) {
        List<e<TResult>> due;
        synchronized (listeners) {
            due = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (e<TResult> listener : due) {
            listener.a(task);
        }
    }
}
