// Stand-in for the Google Mobile Ads SDK's AdRequest: no ad is ever served here.
package com.google.android.gms.ads;

public class AdRequest {

	/** The ad server had no ad to fill the request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
