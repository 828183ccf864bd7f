// Stand-in for a Google Play services web view message handler (obfuscated name aqn): not the real library.
package com.google.android.gms.internal;

import java.util.Map;

interface aqn {
    void a(kw view, Map<String, String> map);
}
