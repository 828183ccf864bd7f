// Stand-in for Google Play services' GoogleApiClient (obfuscated name e): not the real library; it keeps the
// connection callbacks it was built with and is connected from connect (e) until disconnect (g).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final Context context;
    private final List<b> callbacks;
    private boolean connected;

    e(Context context, List<b> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** ConnectionCallbacks: a(Bundle) onConnected, a(int) onConnectionSuspended. */
    public interface b {
        void a(Bundle connectionHint);
        void a(int cause);
    }

    /** OnConnectionFailedListener (a connection of this stand-in never fails). */
    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder. */
    public static final class a {
        private final Context context;
        private final List<b> callbacks = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        public a a(b callback) {
            callbacks.add(callback);
            return this;
        }

        public a a(c listener) {
            return this;
        }

        public <O> a a(com.google.android.gms.common.api.a<O> api, O options) {
            return this;
        }

        public e b() {
            return new e(context, callbacks);
        }
    }

    /** connect: a connected client does nothing. */
    public void e() {
        if (connected) {
            return;
        }
        connected = true;
        for (b callback : new ArrayList<>(callbacks)) {
            callback.a((Bundle) null);
        }
    }

    /** disconnect */
    public void g() {
        connected = false;
    }

    /** isConnected */
    public boolean i() {
        return connected;
    }

    public Context getContext() {
        return context;
    }
}
