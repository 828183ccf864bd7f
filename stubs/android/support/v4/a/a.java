// Stand-in for the Android support library's ActivityCompat (obfuscated name android.support.v4.a.a): not the
// real library; it hands on to the platform Activity.
package android.support.v4.a;

import android.app.Activity;

public class a {
    /** shouldShowRequestPermissionRationale */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
