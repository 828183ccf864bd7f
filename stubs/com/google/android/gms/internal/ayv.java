// Stand-in for a Google Play services marker annotation (obfuscated name ayv): not the real library.
package com.google.android.gms.internal;

public @interface ayv {
}
