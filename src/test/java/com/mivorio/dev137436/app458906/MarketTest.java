/*
 * Checks the link each of the three market entries opens for each store setting, reading the
 * started activities back from the shadow application. MarketLauncher.store is static, so reset
 * puts it back to Google Play after each test.
 */
package com.mivorio.dev137436.app458906;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	static final String ID = "com.mivorio.dev137436.app458906";
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		MarketLauncher.store = MarketLauncher.Store.GOOGLE_PLAY;
	}

	/** Taps each market link; asserts each opened url. */
	void opens(String url) {
		// Each launcher starts one activity, and the three are read back in order below.
		new Market51380().runIntent(app);
		new Market64712().runIntent(app);
		new Market64713().runIntent(app);
		for (int i = 0; i < 3; i++) {
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + url, started.getAction() + " " + started.getDataString());
			// They are started from the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void opensGooglePlayByDefault() {
		opens("market://details?id=" + ID);
	}

	@Test
	public void fallsBackToWebPageWithoutStoreApp() {
		// With checkActivities on, only intents that resolve may start; the one registered browser
		// handles http VIEW links but not market or amzn ones, so the launcher falls back to the
		// store's web page.
		ComponentName browser = new ComponentName("b", "b.B");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app).checkActivities(true);
		opens("http://play.google.com/store/apps/details?id=" + ID);
		MarketLauncher.store = MarketLauncher.Store.AMAZON;
		opens("http://www.amazon.com/gp/mas/dl/android?p=" + ID);
	}

	@Test
	public void opensTheStoreTheSettingNames() {
		MarketLauncher.store = MarketLauncher.Store.AMAZON;
		opens("amzn://apps/android?p=" + ID);
		MarketLauncher.store = MarketLauncher.Store.OTHER;
		// OTHER opens otherStoreLink followed by the package id.
		opens(MarketLauncher.otherStoreLink + ID);
	}
}
