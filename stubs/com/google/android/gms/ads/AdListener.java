// Stand-in for Google Play services' ad listener: not the real library; a plain type.
package com.google.android.gms.ads;

/**
 * Has none of the library's callback methods to override.
 */
public abstract class AdListener {
}
