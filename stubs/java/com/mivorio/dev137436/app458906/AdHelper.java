// Stand-in for the ad/analytics service: shows no ads.
package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdHelper {

	private AdHelper() {
	}

	/**
	 * Would put a banner into the layout; shows none.
	 */
	public static void setupBanner(Activity activity, LinearLayout adLayout) {
	}

	/**
	 * Would refresh the ads when an activity restarts; there are none.
	 */
	public static void onActivityRestart() {
	}
}
