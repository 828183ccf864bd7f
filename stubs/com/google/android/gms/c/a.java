// Stand-in for Google Play services' task completion listener (obfuscated name a): not the real library.
package com.google.android.gms.c;

public interface a<TResult> {
    void a(b<TResult> task);
}
