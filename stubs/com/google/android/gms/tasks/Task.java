// Stand-in for Google Play services' Task: not the real library.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Declares only three of the library's Task methods, so getResult and the success and failure
 * listeners are absent.
 */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract Exception getException();
}
