// Stand-in for Google Play services' GoogleApiClient: plain, with no server; it only notes whether it
// is connected.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private boolean connected;

	/**
	 * This connects at once and calls no callbacks, unlike Play services, whose connect is
	 * asynchronous.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(String api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
