// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad is ever served here, so every load
// answers the listener later on the main thread with onAdFailedToLoad(ERROR_CODE_NO_FILL), and the
// ad is never loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener adListener;
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * This stub has no ad unit ID check, but the SDK throws IllegalStateException when loadAd runs
	 * before setAdUnitId.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/** Showing an ad that is not loaded does nothing. */
	public void show() {
	}
}
