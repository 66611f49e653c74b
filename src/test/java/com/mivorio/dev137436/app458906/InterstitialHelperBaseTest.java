/*
 * Checks when InterstitialHelperBase runs the action handed to show, with the ad's state and
 * permission set directly through a subclass whose hooks return fields. runs counts the calls: the
 * action runs once per show whether the ad is dismissed, fails or cannot be shown, and a repeated
 * dismiss or failure does not run it again.
 */
package com.mivorio.dev137436.app458906;

import android.app.Activity;
import org.junit.Test;

import static org.junit.Assert.*;

public class InterstitialHelperBaseTest {
	int state;
	boolean can = true;
	int runs;
	final Runnable action = () -> runs++;
	/**
	 * The hooks answer from state and can; isReady is always true.
	 */
	final InterstitialHelperBase ad = new InterstitialHelperBase() {
		protected int getState() {
			return state;
		}

		protected boolean canShow(Activity activity) {
			return can;
		}

		protected boolean isReady() {
			return true;
		}

		protected boolean canShowIn(Activity activity) {
			return can;
		}
	};

	@Test
	public void actionRunsOnceOnDismissFailureOrWhenItCannotShow() {
		// In the loaded state show returns true and holds the action until the first dismiss.
		state = AdListener.STATE_LOADED;
		assertTrue(ad.show(null, action));
		assertEquals(0, runs);
		ad.onDismissed();
		ad.onDismissed();
		assertEquals(1, runs);
		state = AdListener.STATE_CLICKED;
		ad.show(null, action);
		ad.onFailed();
		ad.onFailed();
		assertEquals(2, runs);
		// When the ad cannot be shown, show returns false and runs the action at once.
		state = AdListener.STATE_FAILED;
		can = false;
		assertFalse(ad.show(null, action));
		assertEquals(3, runs);
		state = AdListener.STATE_OPENED;
		can = true;
		assertTrue(ad.show(null, action));
		ad.onDismissed();
		assertEquals(4, runs);
	}
}
