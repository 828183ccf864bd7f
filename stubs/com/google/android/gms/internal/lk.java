// Stand-in for a Google Play services ad web view (obfuscated name lk): not the real library; its lock (b) and
// content height (x).
package com.google.android.gms.internal;

import android.content.Context;
import android.view.View;

abstract class lk extends View {
    final Object b = new Object();
    int x;

    lk(Context context) {
        super(context);
    }
}
