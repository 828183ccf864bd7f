// Stand-in for the Android support library's FragmentActivity (obfuscated name android.support.v4.a.j): not the
// real library; it hands on to the platform Activity and its FragmentManager.
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {
    /** getSupportFragmentManager */
    public n f() {
        return new n(getFragmentManager());
    }
}
