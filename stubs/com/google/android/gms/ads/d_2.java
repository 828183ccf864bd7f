// Stand-in for Google Play services' ad size (obfuscated name d_2): not the real library; a size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class d_2 {
    private final int width, height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** height in pixels */
    public int a(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }

    /** width in pixels */
    public int b(Context context) {
        return (int) (width * context.getResources().getDisplayMetrics().density);
    }
}
