/*
 * Robolectric tests of the play-mode preference screen. One test opens it from the Radio screen's
 * menu, picks a mode from the dialog, checks the summary and stored value, then leaves through the
 * toolbar. The other checks that a stored value, and one changed while the screen is paused, show
 * as the row's summary.
 */
package com.mivorio.dev137436.app458906;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
	/**
	 * Drains the main looper so the preference list is bound, then walks three first children down
	 * from the content view to the first preference row; the path follows the inflated layout
	 * depth, so a layout change breaks it.
	 */
	static ViewGroup row(PodcastPreferences a) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = a.findViewById(R.id.podcast_pref_content);
		return (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * The row's second child is read as its summary text.
	 */
	static String summary(PodcastPreferences a) {
		return ((TextView) row(a).getChildAt(1)).getText().toString();
	}

	@Test
	public void newUserOpensPreferencesFromTheRadioPicksModeAndGoesBack() {
		new Host();
		Radio92167 radio = Robolectric.buildActivity(Radio92167.class).setup().get();
		shadowOf(radio).clickMenuItem(R.id.preferences);
		PodcastPreferences a = Robolectric.buildActivity(PodcastPreferences.class,
				shadowOf(radio).getNextStartedActivity()).setup().get();
		assertEquals("Stream", summary(a));
		row(a).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the list dialog is expected to be the mode shown as Download and play and
		// stored as DOWNLOAD_AND_PLAY under DEFAULT_PLAY_MODE.
		shadowOf(d).clickOnItem(1);
		assertEquals("Download and play", summary(a));
		assertEquals("DOWNLOAD_AND_PLAY", PreferenceManager.getDefaultSharedPreferences(a).getString("DEFAULT_PLAY_MODE", null));
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(a));
		ViewGroup bar = a.findViewById(R.id.toolbar);
		// Every image button in the toolbar is clicked rather than one looked up by id, and the
		// screen must then be finishing.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				bar.getChildAt(i).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsStoredModeAndChangesMadeWhilePaused() {
		// The value is written through a plain activity's default preferences before the screen
		// exists, so the screen must read it when it starts.
		PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(android.app.Activity.class))
				.edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD_ONLY").commit();
		ActivityController<PodcastPreferences> c = Robolectric.buildActivity(PodcastPreferences.class).setup();
		assertEquals("Download only", summary(c.get()));
		// Changing the value between pause and resume checks that the summary is refreshed on
		// resume, not only when the screen is created.
		c.pause();
		PreferenceManager.getDefaultSharedPreferences(c.get()).edit().putString("DEFAULT_PLAY_MODE", "STREAM").commit();
		c.resume();
		assertEquals("Stream", summary(c.get()));
	}
}
