package com.mivorio.dev137436.app458906;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.webkit.URLUtil;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a client hands over (setPlaylist), or a single URL (loadUrl),
 * through an AudioPlayer. Each start intent carries one action; state changes are broadcast to
 * the clients, and while playing the service runs in the foreground with a notification.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev137436.app458906.broadcast.STATE_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev137436.app458906.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev137436.app458906.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev137436.app458906.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app458906.broadcast.ERROR";

	public static final String EXTRA_STATE = "com.mivorio.dev137436.app458906.extra.STATE";
	public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev137436.app458906.extra.PLAYER_TYPE";
	public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev137436.app458906.extra.CURRENT_ITEM";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev137436.app458906.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev137436.app458906.extra.SEEK_POSITION";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app458906.extra.ERROR_MESSAGE";
	public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev137436.app458906.extra.TRACK_INDEX";
	public static final String EXTRA_URL = "com.mivorio.dev137436.app458906.extra.URL";

	private static final String NOTIFICATION_CHANNEL_ID = "com.mivorio.dev137436.app458906.audio.channel.PLAYBACK";

	// Volume while another app holds the focus but lets this one play quietly
	private static final float DUCK_VOLUME = 0.1f;

	public enum PlaybackState {
		Stopped, Preparing, Playing, Paused
	}

	/** How much of the audio focus this service holds. */
	enum Status {
		NoFocusNoDuck, NoFocusCanDuck, Focused
	}

	/** Requests and gives up the audio focus; focus changes go to the service. */
	final class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
		/**
		 * AudioFocus may be built no earlier than onCreate, because getSystemService needs the
		 * service's context.
		 */
		private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		private AudioFocusRequest request;

		/** durationHint is an AudioManager.AUDIOFOCUS_GAIN* value. True when granted. */
		boolean requestFocus(int durationHint) {
			int result;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The request is kept because abandoning focus on O and later must pass the same
				// object.
				request = new AudioFocusRequest.Builder(durationHint)
						.setOnAudioFocusChangeListener(this).build();
				result = audioManager.requestAudioFocus(request);
			} else
				result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
			// A delayed or failed grant both count as not granted.
			return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		void abandonFocus() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (request != null)
					audioManager.abandonAudioFocusRequest(request);
				request = null;
			} else
				audioManager.abandonAudioFocus(this);
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			onFocusChanged(focusChange);
		}
	}

	/** Sent back in every STATE_CHANGED broadcast so clients can tell which player it is. */
	int playerType;

	PlaybackState playbackState = PlaybackState.Stopped;
	Status status = Status.NoFocusNoDuck;
	AudioFocus audioFocus;
	AudioPlayer player;

	private Playlist playlist;
	private boolean cacheEnabled;
	// The loaded track: the playlist item, if it came from one, and the URL played
	private AudioItem currentItem;
	private String currentUrl;
	private boolean streaming;
	// Paused by a transient focus loss, so playback resumes when the focus comes back
	private boolean pausedByFocusLoss;
	private String notificationText = "";
	private boolean foreground;

	public String getActionPlay() {
		return "com.mivorio.dev137436.app458906.audio.action.PLAY";
	}

	public String getActionPause() {
		return "com.mivorio.dev137436.app458906.audio.action.PAUSE";
	}

	public String getActionStop() {
		return "com.mivorio.dev137436.app458906.audio.action.STOP";
	}

	public String getActionSkip() {
		return "com.mivorio.dev137436.app458906.audio.action.SKIP";
	}

	public String getActionRewind() {
		return "com.mivorio.dev137436.app458906.audio.action.REWIND";
	}

	/**
	 * Which kind of player this is: 0 the playlist player, 1 the soundboard. Each kind posts its
	 * own notification, so both services can be in the foreground at once.
	 */
	int getMode() {
		return 0;
	}

	/** What onStartCommand returns: whether the system restarts the service after killing it. */
	int getStopState() {
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocus = new AudioFocus();
		// The channel must exist before the first startForeground on O and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Without the extra, the player type stays as it was.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new LocalBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent (a sticky restart) and an unknown action are ignored.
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
			}
		}
		return getStopState();
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		audioFocus.abandonFocus();
		playbackState = PlaybackState.Stopped;
		// The playlist must not keep showing a state the service has left.
		if (playlist != null)
			playlist.playerState = playbackState;
		super.onDestroy();
	}

	// region Playlist and track

	public Playlist getPlaylist() {
		return playlist;
	}

	/** The playlist that play, skip and rewind work through. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null)
			playlist.playerState = playbackState;
	}

	/** When enabled, a downloadable track that starts playing is also saved to the audio cache. */
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null)
			playlist.repeatMode = repeatMode;
	}

	public boolean hasCurrentTrack() {
		return currentUrl != null;
	}

	/** The loaded playlist item; null when nothing is loaded or a bare URL is. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The item's title, else the file name of the loaded URL; "" with no track. */
	String getCurrentTitle() {
		if (currentItem != null && currentItem.title != null && currentItem.title.length() > 0)
			return currentItem.title;
		return currentUrl != null ? AudioItem.getFileName(currentUrl) : "";
	}

	/** The title shown as now playing, or the "no track" text. */
	public String getNowPlayingText() {
		return hasCurrentTrack() ? getCurrentTitle() : getString(R.string.no_track);
	}

	// endregion

	// region State

	public PlaybackState getState() {
		return playbackState;
	}

	/** Playing, or preparing to play. */
	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return playbackState == PlaybackState.Stopped;
	}

	/** Whether the loaded track is read from the network rather than from the device. */
	public boolean isStreaming() {
		return streaming;
	}

	/** The position in the loaded track in milliseconds, or -1 when there is none. */
	public int getPosition() {
		// A prepared player exists only while Playing or Paused. While Preparing, -1 is returned
		// rather than asking the player.
		if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
			return player.getCurrentPosition();
		return -1;
	}

	final void setPlaybackState(PlaybackState state) {
		playbackState = state;
		if (playlist != null)
			playlist.playerState = state;
		// The state is stored before the broadcast, so a receiver that queries the service sees
		// the new value. Bare URLs carry no item extra.
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		if (currentItem != null)
			intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		sendBroadcast(intent);
	}

	// endregion

	// region Commands

	/**
	 * Plays the playlist track named by the TRACK_INDEX extra. The track already loaded goes on
	 * (resuming if paused); another track starts from the beginning. Without a valid index the
	 * loaded track resumes, or when stopped the playlist's current track (or the last URL) starts.
	 */
	void play(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		// -1 when the extra is missing.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (playlist != null && playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
			AudioItem item = playlist.getItem(index);
			// equals compares every field. The same URL with a changed title therefore starts the
			// track again.
			if (playbackState != PlaybackState.Stopped && item.equals(currentItem))
				resume();
			else
				playItem(item);
		} else if (playbackState != PlaybackState.Stopped) {
			// resume acts only when Paused; while Preparing or Playing, the track just keeps
			// going.
			resume();
		} else if (playlist != null && playlist.getCurrentItem() != null) {
			playItem(playlist.getCurrentItem());
		} else if (currentUrl != null) {
			// Replays the last bare URL, outside any playlist.
			prepare(currentUrl, null);
		}
	}

	/** Plays the URL in the URL extra from the beginning, outside any playlist. */
	final void loadUrl(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		if (url != null && url.length() > 0)
			prepare(url, null);
	}

	/**
	 * Pauses a playing track. byUser false means the pause comes from losing the audio focus for
	 * a while, and playback resumes when the focus comes back.
	 */
	final void pause(boolean byUser) {
		if (playbackState == PlaybackState.Playing) {
			player.pause();
			pausedByFocusLoss = !byUser;
			setPlaybackState(PlaybackState.Paused);
			onPlaybackPaused();
		}
	}

	final void pauseIfPlaying() {
		pause(true);
	}

	final void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused)
			play(intent);
	}

	/** Goes to the playlist's next track, as the playlist's shuffle and repeat modes choose. */
	final void skip() {
		// When next returns false, the loaded track and the state stay as they are.
		if (playlist != null && playlist.next(Playlist.AdvanceType.MANUAL))
			playItem(playlist.getCurrentItem());
	}

	/** Goes to the playlist's previous track; without one, back to the start of this track. */
	final void rewind() {
		if (playlist != null && playlist.previous()) {
			playItem(playlist.getCurrentItem());
		} else if (player != null && player.supports(AudioPlayer.PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
			onPositionChanged(currentUrl, 0);
		}
	}

	/** Stops playback, releases the player and the audio focus, and leaves the foreground. */
	final void stop() {
		releasePlayer();
		pausedByFocusLoss = false;
		audioFocus.abandonFocus();
		// Reset so the next play asks for focus again.
		status = Status.NoFocusNoDuck;
		if (foreground) {
			// true also removes the notification.
			stopForeground(true);
			foreground = false;
		}
		// Stopped is broadcast only once. A second stop sends nothing.
		if (playbackState != PlaybackState.Stopped) {
			setPlaybackState(PlaybackState.Stopped);
			onPlaybackStopped();
		}
		// A client still bound keeps the service alive
		stopSelf();
	}

	/** Moves the loaded track back to its beginning. */
	public void resetPlayback() {
		if (player != null && player.supports(AudioPlayer.PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
			onPositionChanged(currentUrl, 0);
		}
	}

	// endregion

	// region Playback

	private void playItem(AudioItem item) {
		if (item != null)
			prepare(item.url, item);
	}

	/**
	 * Loads url into a new player and prepares it; onPrepared starts it. An asset item is read
	 * from the assets, relative to the playlist's folder.
	 */
	private void prepare(String url, AudioItem item) {
		// Clearing the flag keeps a later focus gain from resuming this new track as though it had
		// been paused.
		releasePlayer();
		pausedByFocusLoss = false;
		currentItem = item;
		currentUrl = url;
		// Assets and file paths are not streaming; only network URLs are.
		streaming = URLUtil.isNetworkUrl(url);
		// A new player per track, because a MediaPlayer plays only one source.
		player = new AudioPlayer(this, this, this);
		// If focus is refused, status stays as it is and onPrepared ends in Paused instead of
		// Playing.
		updateState();
		setPlaybackState(PlaybackState.Preparing);
		onUrlChanged(url);
		try {
			if (item != null && item.isAsset()) {
				String folder = playlist != null ? playlist.folder : null;
				// For example, folder "tracks" and url "a.mp3" give "tracks/a.mp3". With no
				// folder, the url is used as it is.
				String path = folder != null && folder.length() > 0 ? folder + "/" + url : url;
				AssetFileDescriptor descriptor = getAssets().openFd(path);
				try {
					player.setDataSource(descriptor);
				} finally {
					// Closed right after setDataSource; the player has its own copy.
					descriptor.close();
				}
			} else
				player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// Covers the IllegalStateException and IllegalArgumentException MediaPlayer throws as
			// well as I/O errors. All of them stop playback and broadcast ERROR.
			fail();
		}
	}

	/** Brings the audio focus up to date before playing. */
	void updateState() {
		// A ducked status asks again. Focused does not.
		if (status != Status.Focused && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
			status = Status.Focused;
	}

	/**
	 * Starts (or keeps) the player going as the audio focus allows: without focus it pauses until
	 * the focus comes; with a shared focus it plays quietly. Runs in the foreground while playing.
	 */
	final void startPlayback() {
		// Callers have already set Playing. pause(false) turns that into Paused and marks it to
		// resume when focus arrives, which is why callers check the state again afterwards.
		if (status == Status.NoFocusNoDuck) {
			pause(false);
			return;
		}
		// Restores full volume when a duck ends.
		player.setVolume(status == Status.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
		if (!player.isPlaying())
			player.start();
		// Called again on every focus change while playing; it refreshes the same notification.
		startForeground(getNotificationId(), buildNotification());
		foreground = true;
	}

	private void resume() {
		if (playbackState == PlaybackState.Paused) {
			pausedByFocusLoss = false;
			updateState();
			// Must come before startPlayback, because pause only acts in the Playing state.
			setPlaybackState(PlaybackState.Playing);
			startPlayback();
			if (playbackState == PlaybackState.Playing)
				onPlaybackStarted();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		startPlayback();
		if (playbackState == PlaybackState.Playing)
			onPlaybackStarted();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Must run before the check below. Loading a next track sets Preparing, so the stop is
		// then skipped.
		onPlaybackCompleted();
		// Nothing else was started, so playback has ended
		if (playbackState == PlaybackState.Playing)
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	/** Stops, then reports that the loaded track could not be played. */
	private void fail() {
		String message = getString(R.string.audio_error_playing, getCurrentTitle());
		stop();
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private void onFocusChanged(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			status = Status.Focused;
			// Only a pause caused by losing focus resumes; a pause by the user stays.
			if (playbackState == PlaybackState.Paused && pausedByFocusLoss)
				resume();
			else if (playbackState == PlaybackState.Playing)
				startPlayback();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			status = Status.NoFocusCanDuck;
			// startPlayback applies the lowered volume.
			if (playbackState == PlaybackState.Playing)
				startPlayback();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			status = Status.NoFocusNoDuck;
			pause(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			// Another app took the focus for good: stay paused until the user plays again
			status = Status.NoFocusNoDuck;
			// By user, so a later gain does not resume playback.
			pause(true);
			break;
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	// endregion

	// region Hooks: what the playlist player does at each step

	/** Shows the track as playing in the notification. */
	protected void onPlaybackStarted() {
		setNotificationText(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
	}

	/** Reports where the track was paused, and shows the bare title in the notification. */
	protected void onPlaybackPaused() {
		// Called after the state becomes Paused, so getPosition reads the player rather than
		// returning -1.
		onPositionChanged(currentUrl, getPosition());
		setNotificationText(getCurrentTitle());
	}

	/** Lets clients refresh the now playing text, which they clear while stopped. */
	protected void onPlaybackStopped() {
		broadcastNowPlayingText();
	}

	/** Announces the new track, and saves it to the cache when caching is enabled. */
	protected void onUrlChanged(String url) {
		sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
		broadcastNowPlayingText();
		// Only playlist items are cached. Bare URLs have no item, and live streams and non-web
		// links are skipped.
		if (cacheEnabled && currentItem != null && currentItem.isDownloadable()
				&& !currentItem.type.isLiveStream()) {
			Intent intent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, this, AudioCacheService.class);
			intent.putExtra(AudioCacheService.EXTRA_FROM_URI, url);
			startService(intent);
		}
	}

	/**
	 * Goes on to the playlist's next track; the playlist's repeat mode decides whether the same
	 * track plays again, the list wraps round, or (returning false) playback ends.
	 */
	protected void onPlaybackCompleted() {
		if (playlist != null && playlist.next(Playlist.AdvanceType.AUTOMATIC))
			playItem(playlist.getCurrentItem());
	}

	protected void onPositionChanged(String url, long position) {
		Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
		// Narrowed to int milliseconds, which covers about 24.8 days.
		intent.putExtra(EXTRA_SEEK_POSITION, (int) position);
		sendBroadcast(intent);
	}

	// endregion

	// region Broadcasts and notification

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Limited to this app's package, so other apps do not receive these broadcasts.
		intent.setPackage(getPackageName());
		return intent;
	}

	private void broadcastNowPlayingText() {
		Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		sendBroadcast(intent);
	}

	/** Sets the notification's text; a notification already showing is updated. */
	final void setNotificationText(String text) {
		notificationText = text;
		// Outside the foreground, the text is only stored; the next startForeground shows it.
		if (foreground)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(getNotificationId(),
					buildNotification());
	}

	private int getNotificationId() {
		// Mode 0 gives id 1 and mode 1 gives id 2. The ids must differ per mode and never be 0,
		// which startForeground rejects.
		return 1 + getMode();
	}

	private Notification buildNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
		else
			builder = new Notification.Builder(this);
		return builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(notificationText)
				.setOngoing(true)
				.build();
	}

	// endregion
}
