// Stand-in for Google Play services' "services not available" exception: not the real library.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the library's.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
