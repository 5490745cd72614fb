package com.music.hero;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A simple ad loader for obtaining interstitial ad.
 */
public class AdLoader {
	private static final String TAG = AdLoader.class.getName();
	
	/**
	 * Create an interstitial and start loading it
	 * @param context the context for the ad
	 * @param unit the ad unit suffix
	 * @return the interstitial
	 */
	public static InterstitialAd createInterstitial(final Context context, final String unit) {
		// Create an interstitial
		final InterstitialAd ad = new InterstitialAd(context);
		// Use pre-defined ad unit id
		ad.setAdUnitId(InterstitialController.adUnitPrefix + "/" + unit);
		AdRequest adRequest = new AdRequest.Builder().build();
		// true: load a new ad once this one is closed.
		// false: show it immediately when it is loaded.
		final boolean reloadOnClose = true;
		// With these constants the ad reloads after closing and is never shown from onAdLoaded.
		// Callers must call show themselves.
		final boolean showOnLoad = false;
		
		ad.setAdListener(new AdListener() {
			@Override
			public final void onAdClosed() {
				super.onAdClosed();
				if (reloadOnClose) {
					AdRequest adRequest = new AdRequest.Builder().build();
					ad.loadAd(adRequest);
				}
			}
			@Override
			public final void onAdLoaded() {
				super.onAdLoaded();
				if (showOnLoad) {
					ad.show();
				}
			}
		});
		// Loading starts before the ad is returned, so isLoaded may only become true later.
		ad.loadAd(adRequest);
		return ad;
	}
}
