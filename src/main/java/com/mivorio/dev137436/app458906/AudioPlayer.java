package com.mivorio.dev137436.app458906;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One MediaPlayer and whether it has been prepared. A player plays one source; the service makes
 * a new player for each track and releases the old one.
 */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener {

	/** Commands a source may or may not allow. */
	public enum PlayerCommand {
		SEEK_TO
	}

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final MediaPlayer.OnPreparedListener preparedListener;
	private boolean prepared;

	AudioPlayer(MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnCompletionListener completionListener,
			MediaPlayer.OnErrorListener errorListener) {
		this.preparedListener = preparedListener;
		// Audio attributes only take effect when set before prepare or prepareAsync, so they are
		// set here, before any data source.
		mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		// This object listens first, so prepared is already true when the caller's listener runs
		// and asks supports().
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
	}

	/** A URL (http, https) or a file path. */
	void setDataSource(String url) throws IOException {
		mediaPlayer.setDataSource(url);
	}

	/** A file packed in the app's assets. The caller closes the descriptor. */
	void setDataSource(AssetFileDescriptor descriptor) throws IOException {
		// MediaPlayer keeps its own copy of the descriptor, so the caller may close it as soon as
		// this returns.
		mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
				descriptor.getLength());
	}

	void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		preparedListener.onPrepared(mp);
	}

	void start() {
		mediaPlayer.start();
	}

	/** Pauses only a player that is playing; a prepared player that never started stays as it is. */
	void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	void release() {
		// Cleared first, so supports() answers false and never calls getDuration on a released
		// player.
		prepared = false;
		mediaPlayer.release();
	}

	boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/** The position in milliseconds. */
	int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	/** Seeking (the only command) needs a prepared source with a known length; a live stream has none. */
	boolean supports(PlayerCommand command) {
		// The command is not inspected. The short-circuit keeps getDuration from being called
		// before preparation.
		return prepared && mediaPlayer.getDuration() > 0;
	}

	void seekTo(int milliseconds) {
		mediaPlayer.seekTo(milliseconds);
	}
}
