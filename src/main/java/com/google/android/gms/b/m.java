package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ay;
import com.google.android.gms.internal.abs;

final class m extends com.google.android.gms.common.api.a.b {
	/**
	 * Builds an abs client; the options object is not used.
	 */
	@Override
	public final com.google.android.gms.common.api.a.f a(Context context, Looper looper, ay settings, Object options, com.google.android.gms.common.api.e.b callbacks, com.google.android.gms.common.api.e.c failedListener) {
		// The two callbacks reach the client in the order they were received.
		return new abs(context, looper, settings, callbacks, failedListener);
	}
}
