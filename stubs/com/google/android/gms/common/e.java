// Stand-in for Google Play services' "services repairable" exception (obfuscated name e): not the real library.
package com.google.android.gms.common;

public class e extends Exception {
}
