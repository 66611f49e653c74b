package com.mivorio.dev137436.app458906;

/**
 * Keeps track of whether an interstitial ad is in progress, so that only one is handled at a time.
 */
public final class InterstitialManager {

	/** True while an interstitial is showing or waiting to be dismissed. */
	static boolean showing;

	private InterstitialManager() {
	}

	/**
	 * Called once an interstitial is finished with: dismissed, failed, or unable to show.
	 */
	static void onInterstitialDone() {
		showing = false;
	}
}
