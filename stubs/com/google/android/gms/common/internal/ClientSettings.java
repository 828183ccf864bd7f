// Stand-in for Google Play services' client settings: not the real library; a plain type.
package com.google.android.gms.common.internal;

public class ClientSettings {
}
