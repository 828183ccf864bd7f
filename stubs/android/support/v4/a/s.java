// Stand-in for the Android support library's FragmentTransaction (obfuscated name android.support.v4.a.s): not
// the real library; it wraps the platform android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** remove */
    public s a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** add */
    public s a(int containerViewId, i fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int c() {
        return transaction.commit();
    }
}
