// Stand-in for Google Play services' "services not available" exception (obfuscated name d): not the real library.
package com.google.android.gms.common;

public class d extends Exception {
}
