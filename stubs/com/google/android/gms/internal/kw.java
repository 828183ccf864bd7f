// Stand-in for a Google Play services ad web view (obfuscated name kw): not the real library; a plain type.
package com.google.android.gms.internal;

interface kw {
}
