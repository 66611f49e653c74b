/*
 * The soundboard version of AudioService: it supplies its own action strings and turns each start
 * intent into the matching playback call. Once the player is prepared, playback starts and the
 * notification shows the title as playing. A play request for a sound that is already playing
 * first seeks it to the start, so repeated requests restart it. The playback event hooks do
 * nothing here.
 */
package com.mivorio.dev137436.app458906;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	public final String getActionPlay() {
		return "com.mivorio.dev137436.app458906.soundboard.action.PLAY";
	}

	@Override
	public final String getActionPause() {
		return "com.mivorio.dev137436.app458906.soundboard.action.PAUSE";
	}

	@Override
	public final String getActionStop() {
		return "com.mivorio.dev137436.app458906.soundboard.action.STOP";
	}

	@Override
	public final String getActionSkip() {
		return "com.mivorio.dev137436.app458906.soundboard.action.SKIP";
	}

	@Override
	public final String getActionRewind() {
		return "com.mivorio.dev137436.app458906.soundboard.action.REWIND";
	}
	
	@Override
	final int getMode()
	{
		return 1;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients receive a LocalBinder wrapping this service instance.
		return new LocalBinder<SoundboardService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so nothing is dispatched.
		if (intent != null) {
			final String action = intent.getAction();
	
			if (getActionPlay().equals(action)) {
				play(intent);
			} else if (getActionPause().equals(action)) {
				pause(true);
			} else if (getActionSkip().equals(action)) {
				skip();
			} else if (getActionStop().equals(action)) {
				stop();
			} else if (getActionRewind().equals(action)) {
				rewind();
			} else if ("com.mivorio.dev137436.app458906.soundboard.action.URL".equals(action)) {
				loadUrl(intent);
			}
			else if("com.mivorio.dev137436.app458906.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			}
			else if("com.mivorio.dev137436.app458906.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
	
		// The system will not recreate the service with a null intent after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	protected final void onPlaybackStarted() {	
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onUrlChanged(String url) {
	}

	@Override
	protected final void onPlaybackCompleted() {
	}

	@Override
	protected final void onPositionChanged(String url, long position) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the state Playing and updates the notification before the player starts.
		setPlaybackState(PlaybackState.Playing);

		setNotificationText(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		
		startPlayback();
	} 

	@Override
	final void updateState() {
		// Requests transient focus that allows others to duck; status becomes Focused only if the
		// request succeeds, and no request is made when already focused or without an audioFocus
		// helper.
		if (status != Status.Focused && audioFocus != null && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
			status = Status.Focused;
	}

	@Override
	final int getStopState()
	{
		return Service.START_NOT_STICKY;
	}
	
	@Override
	final void play(Intent intent)
	{
		// Restart the sound from the beginning when it is already playing
		if(playbackState == PlaybackState.Playing) {
			// Rewinds only players that support SEEK_TO; others go straight to super.play.
			if(player != null && player.supports(AudioPlayer.PlayerCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		
		super.play(intent);
	}
}
