/*
 * Adapts the Play services client-builder contract to abs: buildClient passes the context, looper,
 * client settings and both connection callbacks to a new abs instance, so each call yields a fresh
 * client.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.abs;

final class m extends Api.AbstractClientBuilder {
	/**
	 * Builds an abs client; the options object is not used.
	 */
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
		return new abs(context, looper, settings, callbacks, failedListener);
	}
}
