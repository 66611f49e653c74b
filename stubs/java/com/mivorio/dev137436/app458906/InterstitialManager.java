// Stand-in for the ad/analytics service: shows no ads.
package com.mivorio.dev137436.app458906;

/**
 * Where interstitial ads report that they are finished with. No ad service is built into this
 * app, so nothing waits on the report.
 */
public final class InterstitialManager {

	private InterstitialManager() {
	}

	/**
	 * Called once an interstitial is finished with: dismissed, failed, or unable to show.
	 */
	static void onInterstitialDone() {
	}
}
