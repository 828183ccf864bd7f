// Stand-in for Google Play services' Task (obfuscated name b): not the real library.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
    /** addOnCompleteListener */
    public abstract b<TResult> a(Executor executor, a<TResult> listener);

    /** isSuccessful */
    public abstract boolean a();

    /** getException */
    public abstract Exception b();
}
