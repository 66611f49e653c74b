/*
 * Launches the launcher activity, taps each list entry in turn and records the entry's text and
 * what it opened, then checks Up on the home screen and on two inner screens. Activities are only
 * built with Robolectric; started intents are read back from the shadow, not followed.
 */
package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen that the launcher opens: its entries, Up back to it, and the Preferences item. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Creating Host binds AudioService to a real instance before any screen is built.
	 */
	final Host host = new Host();

	static Intent started(Activity a) {
		// Pops the next recorded start, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** What the intent opens: the screen's class or the link. */
	static String opened(Intent i) {
		// An explicit intent gives its short class name, such as ".Activity000"; a store link
		// gives only its data URI.
		return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
	}

	@Test
	public void entriesOpenTheirScreensAndUpReturnsHome() {
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Activity000 home = Robolectric.buildActivity(Activity000.class, launch).setup().get();
		assertEquals(".Activity000", launch.getComponent().getShortClassName());
		ListView entries = (ListView) home.findViewById(R.id.entries);
		Intent[] opens = new Intent[entries.getCount()];
		StringBuilder shown = new StringBuilder();
		// Each click records one started intent; all three store entries open the same market
		// link.
		for (int i = 0; i < opens.length; i++) {
			shown.append(((TextView) entries.getChildAt(i)).getText()).append("; ");
			entries.performItemClick(entries.getChildAt(i), i, i);
			opens[i] = started(home);
			shown.append(opened(opens[i])).append("\n");
		}
		String store = "market://details?id=com.mivorio.dev137436.app458906";
		assertEquals("Radio; .Radio92167\nPage; .Custompage461391\nRate the app; " + store + "\nUpdate the app; "
				+ store + "\nThe app in the store; " + store + "\n", shown.toString());

		// Up on the home screen starts nothing and does not finish it.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertNull(started(home));
		assertFalse(home.isFinishing());
		Radio92167 radio = Robolectric.buildActivity(Radio92167.class, opens[0]).setup().get();
		assertEquals("Preferences", shadowOf(radio).getOptionsMenu().findItem(R.id.preferences).getTitle());
		shadowOf(radio).clickMenuItem(R.id.preferences);
		assertEquals(".PodcastPreferences", opened(started(radio)));
		Custompage461391 page = Robolectric.buildActivity(Custompage461391.class, opens[1]).setup().get();
		// On Radio92167 and Custompage461391, Up opens the home screen and finishes the screen it
		// was pressed on.
		for (MivorioActivity screen : new MivorioActivity[] { radio, page }) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertEquals(".Activity000", opened(started(screen)));
			assertTrue(screen.isFinishing());
		}
	}
}
