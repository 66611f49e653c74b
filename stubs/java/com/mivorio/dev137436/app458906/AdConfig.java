// Stand-in for the ad/analytics service: shows no ads.
package com.mivorio.dev137436.app458906;

public class AdConfig {

	private AdConfig() {
	}

	/** Where on a screen ads would go. */
	public enum Placement {
		CONTENT
	}
}
