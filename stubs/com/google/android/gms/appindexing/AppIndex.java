// Stand-in for Google's app indexing API: there is no index server here, so starting and ending an
// action tell nobody.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

	/**
	 * API is a plain string here, not the Play services Api object.
	 */
	public static final String API = "AppIndex.API";

	public static class AppIndexApi {

		public static void start(GoogleApiClient client, Action action) {
		}

		public static void end(GoogleApiClient client, Action action) {
		}
	}
}
