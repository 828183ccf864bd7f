/*
 * Handles a key-value message whose "height" entry sets the owner's content height. The value is
 * compared and stored under the owner's lock b, so a layout is requested only when the value
 * actually changes.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

import java.util.Map;

final class ll implements aqn {
	private lk a;

	ll(lk owner) {this.a = owner;}

	/**
	 * Applies the reported content height and requests a new layout when it changed.
	 */
	@Override
	public final void a(kw view, Map<String, String> map) {
		if (map != null) {
			String str = map.get("height");
			if (!TextUtils.isEmpty(str)) {
				try {
					int parseInt = Integer.parseInt(str);
					synchronized (this.a.b) {
						if (this.a.x != parseInt) {
							this.a.x = parseInt;
							this.a.requestLayout();
						}
					}
				} catch (Exception e) {
					gi.c("Exception occurred while getting webview content height", e);
				}
			}
		}
	}
}
