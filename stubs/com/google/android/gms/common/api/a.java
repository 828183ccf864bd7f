// Stand-in for Google Play services' Api descriptor (obfuscated name a) with its client builder (a.b) and
// client (a.f): not the real library; plain types for the code that names them.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ay;

public class a<O> {
    public interface f {
    }

    public abstract static class b {
        public abstract f a(Context context, Looper looper, ay settings, Object options, e.b callbacks, e.c failedListener);
    }
}
