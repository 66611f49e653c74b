// Stand-in for the ad/analytics service: shows no ads.
package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.widget.LinearLayout;

public class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * Would load the ads of the placement into the layout; shows none.
	 */
	public static void loadAds(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
	}

	/**
	 * Would report that the activity stopped; reports nothing.
	 */
	public static void activityStopped(Activity activity) {
	}
}
