/*
 * Drives the Radio screen's playback controls against AudioService, with the shadow MediaPlayer
 * reporting each data source as an hour-long stream. start() writes a saved station list of thirty
 * entries so the screen loads it without a station server, builds the activity, and keeps the Host
 * and service for state checks. Helpers click views by id and then let the host settle, and
 * advance the main looper's clock for timed updates such as the elapsed time and its blinking
 * while paused.
 */
package com.mivorio.dev137436.app458906;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.mivorio.dev137436.app458906.AudioService.PlaybackState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Radio screen's playback controls, played through AudioService under the shadow MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackTest {
	/**
	 * No server is started for these URLs; playback runs only through the shadow MediaPlayer.
	 */
	static final String URL = "http://127.0.0.1:9/";
	/** More stations than the screen shows at once. */
	static final int STATIONS = 30;
	Host host;
	Radio92167 a;
	AudioService s;

	@Before
	public void start() throws Exception {
		// Each data source gets a duration of 3600000 ms and a preparation delay of 0, so any URL
		// prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		host = new Host();
		s = host.service(AudioService.class);
		// The station list saved by an earlier run, so that no station server is needed
		StringBuilder more = new StringBuilder();
		// Stations 2 to 29 follow A and B, giving 30 entries; each URL ends in its index, for
		// example URL + 2.
		for (int i = 2; i < STATIONS; i++)
			more.append(",{url:'" + URL + i + "',title:S" + i + ",type:LIVE_STREAM}");
		try (OutputStream o = host.app.openFileOutput("Radio92167_playlist.json", 0)) {
			// The timestamp is the current time, so the saved list is not refused as too old when
			// it is loaded.
			o.write(("{timestamp:" + System.currentTimeMillis() + ",id:p,items:[{url:'" + URL + "a',title:A,"
					+ "type:LIVE_STREAM},{url:'" + URL + "b',title:B,type:LIVE_STREAM}" + more + "]}").getBytes());
		}
		a = Robolectric.buildActivity(Radio92167.class).setup().get();
	}

	/** Loads the station list and taps the first station. */
	void playFirst() {
		// The first settle lets the saved list fill the recycler so row 0 exists; the second lets
		// the service start playing.
		host.settle();
		row(0).performClick();
		host.settle();
	}

	View row(int i) {
		return ((ViewGroup) a.findViewById(R.id.recycler)).getChildAt(i);
	}

	/**
	 * Settling after each click lets the service and the screen apply the change before any
	 * assertion reads them.
	 */
	void click(int id) {
		a.findViewById(id).performClick();
		host.settle();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Advances the main looper's clock by ms, running each task that falls due in that span.
	 */
	void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void tappedStationPlaysWithTitleAndTime() {
		playFirst();
		assertEquals(Playing, s.getState());
		assertEquals(URL + "a", s.getCurrentItem().url);
		assertEquals("A", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		// Updated once a second
		idle(5500);
		assertTrue(text(R.id.time_current).matches("0:0[45]"));
	}

	@Test
	public void gotoCurrentTrackScrollsToThePlayingStation() {
		host.settle();
		shadowOf(a).clickMenuItem(R.id.goto_current_track);
		// Nothing has played yet, so the menu item only shows a toast.
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		View list = a.findViewById(R.id.recycler);
		View last = row(STATIONS - 1);
		last.performClick();
		host.settle();
		// The last row starts below the visible area; after the menu item, 100 ms of idling lets
		// the scroll bring it fully into view.
		assertTrue(last.getTop() > list.getHeight());
		shadowOf(a).clickMenuItem(R.id.goto_current_track);
		idle(100);
		assertTrue(last.getTop() >= list.getScrollY() && last.getBottom() <= list.getScrollY() + list.getHeight());
	}

	@Test
	public void controlsShowTheOtherButton() {
		playFirst();
		assertEquals(GONE, shown(R.id.play));
		assertEquals(VISIBLE, shown(R.id.pause));
		click(R.id.pause);
		assertEquals(Paused, s.getState());
		assertEquals(VISIBLE, shown(R.id.play));
		assertEquals(GONE, shown(R.id.pause));
		click(R.id.play);
		assertEquals(Playing, s.getState());
		assertEquals(GONE, shown(R.id.play));
		click(R.id.stop);
		assertEquals(Stopped, s.getState());
		assertEquals(VISIBLE, shown(R.id.play));
		assertEquals(GONE, shown(R.id.pause));
		// Stop clears the title and resets the time, and play afterwards restarts the same first
		// station.
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		click(R.id.play);
		assertEquals(Playing, s.getState());
		assertEquals("A", text(R.id.track_title));
	}

	@Test
	public void timeBlinksWhilePaused() {
		playFirst();
		idle(3000);
		click(R.id.pause);
		assertEquals("0:03", text(R.id.time_current));
		// With the time frozen at 0:03, its visibility flips every 500 ms starting with invisible;
		// once play resumes and 1.5 s pass it is visible again.
		for (int tick : new int[] { INVISIBLE, VISIBLE, INVISIBLE }) {
			idle(500);
			assertEquals(tick, shown(R.id.time_current));
		}
		click(R.id.play);
		idle(1500);
		assertEquals(VISIBLE, shown(R.id.time_current));
	}

	@Test
	public void nextSwitchesToTheNextStation() {
		playFirst();
		click(R.id.next);
		assertEquals(Playing, s.getState());
		assertEquals(URL + "b", s.getCurrentItem().url);
		assertEquals("B", text(R.id.track_title));
	}

	@Test
	public void nextWithoutPlaylistSaysSo() {
		// There is no settle here, so the click comes before the saved list is loaded and no
		// playlist exists yet.
		a.findViewById(R.id.next).performClick();
		assertEquals("There is no playlist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shuffleAndRepeatAreSetAndRemembered() {
		host.settle();
		// The playlist is read once; the clicks below must change its fields in place for these
		// assertions to see them.
		Playlist p = s.getPlaylist();
		click(R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, p.shuffleMode);
		click(R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, p.shuffleMode);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		// Three taps on the repeat indicator step through ONE_TRACK, ALL_TRACKS and back to OFF.
		for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] { Playlist.RepeatMode.ONE_TRACK,
				Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF }) {
			click(R.id.indicator_repeat);
			assertEquals(mode, p.repeatMode);
		}
		shadowOf(a).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(a).clickMenuItem(R.id.repeat_mode_single);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, p.shuffleMode);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, p.repeatMode);
		// Both modes persist in the preferences file named after AudioActivity, under
		// PLAYLIST_MODE and REPEAT_MODE.
		SharedPreferences saved = a.getSharedPreferences("com.mivorio.dev137436.app458906.AudioActivity", 0);
		assertEquals("SHUFFLE", saved.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", saved.getString("REPEAT_MODE", null));
	}

	@Test
	public void shareSendsListeningText() {
		playFirst();
		shadowOf(a).clickMenuItem(R.id.share);
		assertEquals("Listening to A " + URL + "a", sent());
		// Long-pressing row 1 opens a list whose item 1 is Share; it shares station B, not the one
		// playing.
		row(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		assertEquals("Listening to B " + URL + "b", sent());
	}

	/**
	 * Takes the next started activity, which must be an ACTION_SEND, and returns its text extra.
	 */
	String sent() {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}
}
