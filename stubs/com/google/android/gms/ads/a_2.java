// Stand-in for Google Play services' ad listener (obfuscated name a_2): not the real library; a plain type.
package com.google.android.gms.ads;

public abstract class a_2 {
}
