// Stand-in for a Google Play services API client (obfuscated name abs): not the real library; a plain type.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.internal.ay;

public class abs implements a.f {
    public abs(Context context, Looper looper, ay settings, e.b callbacks, e.c failedListener) {
    }
}
