/*
 * Runs AudioService through its start commands over a two-item playlist and checks its state, the
 * current player, audio focus, the foreground notification and the broadcasts. Before each test,
 * start gives every media source a 10000 ms duration, records each new player in mp and hands the
 * service a fresh playlist. Commands go through send, which idles the main looper so posted work
 * finishes before the asserts. Time-based behaviour, such as positions and a track's end, is
 * driven by idle. sent reads and clears the broadcasts, so each call sees only new ones.
 */
package com.mivorio.dev137436.app458906;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.mivorio.dev137436.app458906.AudioService.PlaybackState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioService and SoundboardService, with the shadow MediaPlayer as the device's player. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * The URLs only serve as data-source keys for the shadow player's media info and scheduled
	 * errors.
	 */
	static final String A = "http://127.0.0.1:9/a", B = "http://127.0.0.1:9/b";
	AudioService s;
	Playlist p;
	ShadowMediaPlayer mp; // the last player made

	@Before
	public void start() {
		// Every source gets 10000 ms of media and a 0 ms preparation delay, so preparing completes
		// on the next idle and a track ends after 10 seconds of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// mp always points at the most recently created player, so a test can tell a resumed
		// player from a new one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp = shadow);
		s = Robolectric.setupService(AudioService.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(s);
		builder.path = "p";
		builder.items = Arrays.asList(new AudioItem(A, "A", null, null, null, null, AudioItem.AudioType.LIVE_STREAM),
				new AudioItem(B, "B", null, null, null, null, AudioItem.AudioType.LIVE_STREAM));
		p = builder.build();
		s.setPlaylist(p);
	}

	void send(String action, int index) {
		// Every command carries a track index (-1 where none is meant) and player type 3, which
		// comes back as an extra in STATE_CHANGED.
		s.onStartCommand(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, index)
				.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3), 0, 1);
		shadowOf(getMainLooper()).idle();
	}

	ShadowAudioManager audio() {
		return shadowOf((AudioManager) s.getSystemService(Context.AUDIO_SERVICE));
	}

	void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The broadcasts sent since the last call: action name and extras. */
	String sent() {
		StringBuilder text = new StringBuilder();
		for (Intent intent : shadowOf(s.getApplication()).getBroadcastIntents()) {
			// Keeps only the text after the last dot of the action, and appends the extra values
			// in key order so the string is stable.
			text.append(intent.getAction().replaceAll(".*\\.", ""));
			if (intent.getExtras() != null)
				for (String key : new java.util.TreeSet<>(intent.getExtras().keySet()))
					text.append(' ').append(intent.getExtras().get(key));
			text.append(';');
		}
		shadowOf(s.getApplication()).clearBroadcastIntents();
		return text.toString();
	}

	String notification() {
		// The foreground notification as the service last set it
		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(shadowOf(s).getLastForegroundNotificationId());
		// Null once the service has left the foreground, otherwise the title of the notification
		// it last set.
		return shadowOf(s).isForegroundStopped() ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void playsTheTrackAskedFor() {
		send(s.getActionPlay(), 1);
		assertEquals(Playing, s.getState());
		assertEquals(Playing, p.playerState);
		assertEquals(1, p.getCurrentIndex());
		assertEquals(DataSource.toDataSource(B), mp.getDataSource());
		assertTrue(mp.isReallyPlaying());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio().getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
		assertEquals("B (playing)", notification());
		String item = p.getItem(1).toString();
		// The exact sequence: Preparing, then the track and now-playing text, then Playing; each
		// STATE_CHANGED carries the item, the player type and the state.
		assertEquals("STATE_CHANGED " + item + " 3 Preparing;TRACK_CHANGED;NOW_PLAYING_TEXT_CHANGED B;STATE_CHANGED "
				+ item + " 3 Playing;", sent());
	}

	@Test
	public void pauseResumeAndStop() {
		send(s.getActionPlay(), 0);
		idle(300);
		sent();
		send(s.getActionPause(), -1);
		assertEquals(Paused, s.getState());
		assertFalse(mp.isReallyPlaying());
		assertEquals("A", notification());
		// Pausing after 300 ms reports the position 300, and a second pause sends nothing.
		assertTrue(sent().matches("STATE_CHANGED .* Paused;POSITION_CHANGED 300;"));
		send(s.getActionPause(), -1);
		assertEquals("", sent());
		ShadowMediaPlayer paused = mp;
		send(s.getActionPlay(), -1);
		assertEquals(Playing, s.getState());
		// Resuming uses the same player and keeps position 300 instead of preparing again.
		assertEquals(paused, mp);
		assertEquals(300, s.getPosition());
		send(s.getActionStop(), -1);
		assertEquals(Stopped, s.getState());
		// Stop releases the player, drops the notification and abandons audio focus; a pause while
		// stopped is ignored.
		assertEquals(ShadowMediaPlayer.State.END, mp.getState());
		assertEquals(null, notification());
		assertTrue(audio().getLastAbandonedAudioFocusRequest() != null);
		assertTrue(sent().matches("STATE_CHANGED .* Stopped;NOW_PLAYING_TEXT_CHANGED A;"));
		send(s.getActionPause(), -1);
		assertEquals(Stopped, s.getState());
		// Play without a track plays the playlist's current one again
		send(s.getActionPlay(), -1);
		assertEquals(Playing, s.getState());
		assertEquals(DataSource.toDataSource(A), mp.getDataSource());
	}

	@Test
	public void trackEndPlaysTheNextTrack() {
		send(s.getActionPlay(), 0);
		ShadowMediaPlayer first = mp;
		// 10000 ms is the whole of track A, so it has completed and the service has moved to B on
		// a new player.
		idle(10000);
		assertEquals(Playing, s.getState());
		assertTrue(mp != first && mp.isReallyPlaying());
		assertEquals(DataSource.toDataSource(B), mp.getDataSource());
	}

	@Test
	public void playerErrorStopsAndReports() {
		// A fails at setDataSource, so the service stops at once and reports an error; B fails 500
		// ms into playback with a server-died error, which ends the same way.
		ShadowMediaPlayer.addException(DataSource.toDataSource(A), new IOException());
		send(s.getActionPlay(), 0);
		assertEquals(Stopped, s.getState());
		assertTrue(sent().endsWith(" Stopped;NOW_PLAYING_TEXT_CHANGED A;ERROR Unable to play A;"));
		ShadowMediaPlayer.MediaInfo breaks = new ShadowMediaPlayer.MediaInfo(10000, 0);
		breaks.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), breaks);
		send(s.getActionPlay(), 1);
		assertEquals(Playing, s.getState());
		idle(500);
		assertEquals(Stopped, s.getState());
		assertEquals(null, notification());
		assertTrue(sent().endsWith(" Stopped;NOW_PLAYING_TEXT_CHANGED B;ERROR Unable to play B;"));
	}

	@Test
	public void audioFocusPausesAndResumes() {
		send(s.getActionPlay(), 0);
		AudioManager.OnAudioFocusChangeListener focus = s.audioFocus;
		// Ducking lowers the volume to 0.1 and keeps playing; a transient loss pauses and a later
		// gain resumes at full volume, but after a permanent loss a gain leaves it paused.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(Playing, s.getState());
		assertEquals(0.1f, mp.getLeftVolume(), 0);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(Paused, s.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(Playing, s.getState());
		assertEquals(1f, mp.getLeftVolume(), 0);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(Paused, s.getState());
		// Refused focus: stays paused until play asks again
		send(s.getActionStop(), -1);
		// With the focus request refused, play leaves the service Paused and the player not
		// running; the next granted request plays.
		audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		send(s.getActionPlay(), 1);
		assertEquals(Paused, s.getState());
		assertFalse(mp.isReallyPlaying());
		audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		send(s.getActionPlay(), 1);
		assertEquals(Playing, s.getState());
		assertTrue(mp.isReallyPlaying());
	}

	@Test
	public void soundboardIntents() {
		// SoundboardService replaces s; its URL action plays one sound under notification id 2
		// with a transient, may-duck focus request, and returns START_NOT_STICKY.
		s = Robolectric.setupService(SoundboardService.class);
		String action = "com.mivorio.dev137436.app458906.soundboard.action.";
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(new Intent(action + "URL")
				.putExtra(AudioService.EXTRA_URL, "http://127.0.0.1:9/ding.mp3"), 0, 1));
		shadowOf(getMainLooper()).idle();
		assertEquals(Playing, s.getState());
		assertEquals(2, shadowOf(s).getLastForegroundNotificationId());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
				audio().getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
		assertEquals("ding.mp3 (playing)", notification());
		idle(2000);
		// PLAY while playing starts the sound again
		send(action + "PLAY", -1);
		assertEquals(0, s.getPosition());
		assertEquals(Playing, s.getState());
		// Each action, the state after it, and the position after it: kept (=) or back to 0
		String[][] steps = { { "PAUSE_IF_PLAYING", "Paused", "=" }, { "PAUSE_IF_PLAYING", "Paused", "=" },
				{ "PLAY_IF_PAUSED", "Playing", "=" }, { "PLAY_IF_PAUSED", "Playing", "=" },
				{ "PAUSE", "Paused", "=" }, { "PLAY", "Playing", "=" }, { "SKIP", "Playing", "=" },
				{ "REWIND", "Playing", "0" }, { "STOP", "Stopped", "-1" }, { "PLAY", "Playing", "0" } };
		for (String[] step : steps) {
			// Each step first plays for 1000 ms, so a reset to 0 differs from a kept position;
			// STOP reports -1 and a PLAY after it starts again at 0.
			idle(1000);
			int position = s.getPosition();
			send(action + step[0], -1);
			assertEquals(step[0], step[1], s.getState().name());
			assertEquals(step[0], step[2].equals("=") ? position : Integer.parseInt(step[2]), s.getPosition());
		}
		// The soundboard's hooks send nothing but the state
		assertTrue(sent().matches("(STATE_CHANGED [^;]*;)+"));
	}
}
