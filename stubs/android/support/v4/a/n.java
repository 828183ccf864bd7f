// Stand-in for the Android support library's FragmentManager (obfuscated name android.support.v4.a.n): not the
// real library; it wraps the platform android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    n(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public s a() {
        return new s(manager.beginTransaction());
    }
}
