// Stand-in for the ad/analytics service: shows no ads.
package com.mivorio.dev137436.app458906;

/**
 * States an interstitial ad passes through, as InterstitialHelperBase.getState() reports them.
 */
public interface AdListener {

	/** The ad is loaded and ready to show. */
	int STATE_LOADED = 1;

	/** The ad is on screen. */
	int STATE_OPENED = 2;

	/** The user clicked the ad. */
	int STATE_CLICKED = 3;

	/** The ad could not be loaded or shown. */
	int STATE_FAILED = 4;
}
