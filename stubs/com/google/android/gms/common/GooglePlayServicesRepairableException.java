// Stand-in for Google Play services' "services repairable" exception: not the real library.
package com.google.android.gms.common;

/**
 * Carries no status code or repair Intent, unlike the library's.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
