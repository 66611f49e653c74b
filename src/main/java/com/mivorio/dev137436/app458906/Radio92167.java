/*
 * Drives a radio playlist screen. It builds or loads a playlist of AudioItem entries, shows it in
 * a RecyclerView through PlaylistAdapter, and hands playback to a bound AudioService by sending it
 * action intents. onStart binds the playback service and registers three broadcast receivers, and
 * onStop undoes those steps, so service callbacks and broadcasts reach the activity only between
 * the two. When the playlist is expandable, Radio92167_PlaylistManager loads, expands and saves it
 * in the background and reports back through PlaylistManagerReceiver, which swaps the new list
 * into the activity, the adapter and the service. Track context menus lead to ringtone, share,
 * track info, caching and playback actions, and pendingRequestCode and pendingType carry
 * permission requests across dialogs.
 */
package com.mivorio.dev137436.app458906;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the adapter's two callbacks. A tap on a row starts playback through playTrack, and a
 * long press builds the track context menu in onCreateTrackMenu.
 */
public class Radio92167 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.TrackSelectListener,
		PlaylistAdapter.TrackMenuListener {

	// Context menu group constants:
	private static final int RINGTONE_MENU_GROUP_ID = 1;
	/**
	 * Each group id picks the action, and the menu item id carries the track position.
	 * onContextItemSelected switches on the group and reads the position back from getItemId.
	 */
	private static final int NOTIFICATION_MENU_GROUP_ID = 2;
	private static final int ALARM_MENU_GROUP_ID = 3;
	private static final int SHARE_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_STREAM_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_ONLY_MENU_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP_ID = 13;
	private static final int PLAY_MENU_GROUP_ID = 14;
	private static final int RESUME_MENU_GROUP_ID = 15;
	private static final int PAUSE_MENU_GROUP_ID = 16;
	private static final int STOP_MENU_GROUP_ID = 17;
	private static final int RESET_MENU_GROUP_ID = 18;
	private static final int DELETE_DOWNLOAD_MENU_GROUP_ID = 19;

	private Playlist playlist;
	private CacheStore cacheStore;
	private String statusText;
	/**
	 * -1 means not yet resolved. onCreate fills it from SourceInfo, and sharing falls back to that
	 * source's title when a track gives no text.
	 */
	int sourceIndex = -1;
	private int toolbarColor;
	private static boolean firstRun = true;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * pendingRequestCode holds a ringtone request code and pendingType holds the track index from
	 * the context menu. Both survive the write-settings and storage permission dialogs, and -1 in
	 * either means no request is pending. The paths that finish or abandon a request reset both to
	 * -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingType = -1;
	/**
	 * Differs from the request codes 1 to 3, so onActivityResult can tell a return from the
	 * write-settings screen apart from the permission requests.
	 */
	private static final int SET_WRITE_SETTINGS_REQUEST_CODE = 50;
	/**
	 * These three codes also serve as permission request codes. requestStoragePermission and
	 * onRequestPermissionsResult map each one to a RingtoneManager type: ringtone, notification or
	 * alarm.
	 */
	private static final int RINGTONE_REQUEST_CODE = 1;
	private static final int NOTIFICATION_REQUEST_CODE = 2;
	private static final int ALARM_REQUEST_CODE = 3;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private CacheSyncTask cacheSyncTask;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private Toast toast = null;
	private SeekBar seekBar;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Default colors, kept until applyToolbarColor runs at the end of onCreate and replaces them
	 * from the toolbar theme or from a swatch color.
	 */
	private int iconColor = 0xDFFFFFFF, tintColor = 0xDFFFFFFF;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private MenuItem refreshItem;
	/**
	 * Set when refresh progress is requested before the options menu exists. onCreateOptionsMenu
	 * then starts the progress once refreshItem has been found.
	 */
	private boolean progressPending;
	/**
	 * True when the playlist is expandable. onCreateOptionsMenu keeps the refresh item only in
	 * that case.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next service connection, or the next refreshList with the service bound,
	 * starts track 0. onCreate clears it.
	 */
	private boolean refreshPending;
	private boolean playlistExpandable; // Set true if any sources in playlist are expandable
	private TextView timeView;
	/**
	 * Flipped on each blink tick. The value it holds is the visibility applied on the next tick.
	 */
	private boolean blinkVisible = false;
	/**
	 * serviceBinding is set when bindService is called, and serviceBound is set when the
	 * connection arrives. onStart binds only if neither is set. onStop unbinds if either is set
	 * and then clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These three flags gate both the context menu entries and their handlers in
	 * onContextItemSelected. With the values declared here, share is the only one of the four
	 * sound and share actions that is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuShown = false;
	/**
	 * Replaced on every onStart from PodcastPreferences.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	private TextView titleView;
	/**
	 * Static, so a single checker serves every instance of this screen through isParentReachable.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int rotation = -1;

	// region Now playing
	private final Handler handler = new Handler();

	/**
	 * Receives the AudioService from the LocalBinder and reconciles playlists. A service with no
	 * tracks is given this activity's playlist. A service already holding the same playlist
	 * becomes the shared source, so this activity and its adapter switch to the service's instance
	 * and its current index. A service holding a different list keeps it, and this activity keeps
	 * its own list.
	 */
	private ServiceConnection playbackConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((LocalBinder) service).service.get();
			serviceBound = true;
			// The now-playing views are refreshed first. The pause check below then starts the
			// blinking time only when the service holds this activity's playlist.
			updateNowPlaying();
			// If service is paused, start flashing the time
			if (audioService != null && isActivePlaylist())
				if (audioService.getState() == AudioService.PlaybackState.Paused)
					startBlinking();
			// If playlist changed, update service playlist and refresh track list
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A null or empty service playlist counts as idle, so the service takes this
				// activity's list along with its player type and cache setting.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setCacheEnabled(isCachingEnabled());
				} else if (playlist.isSame(servicePlaylist)) {
					// Adopting the service's instance means index and state changes made by the
					// service appear in this activity and in its adapter without copying.
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setCacheEnabled(isCachingEnabled());
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
				// A refresh that was requested before the service was bound starts the first track
				// now that the service can play it.
				if (refreshPending) {
					playTrack(0);
					refreshPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared here. audioService keeps its reference until
			// onDestroy sets it to null.
			serviceBound = false;
		}
	};

	/**
	 * On connect, the cache service is pointed at this activity's cache file. If it has another
	 * file loaded, that file is saved and this file is recorded in pendingLoadFile. If this file
	 * is already loaded, pendingLoadFile is cleared. If nothing is loaded, this file is loaded
	 * directly.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((LocalBinder) binder).service.get();
			cacheBound = true;
			AudioCacheService service = cacheService;
			if ("Radio92167_cache.dat".length() > 0) {
				if (service.loadedFile != null && service.loadedFile.length() != 0) {
					// Save the current cache before switching to this activity's cache file
					if (!"Radio92167_cache.dat".equals(service.loadedFile)) {
						service.pendingLoadFile = "Radio92167_cache.dat";
						service.saveCache(service.loadedFile);
					} else {
						service.pendingLoadFile = "";
					}
				} else {
					service.loadCache("Radio92167_cache.dat");
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The cache store reference is dropped along with the connection.
			cacheStore = null;
		}
	};

	/**
	 * Each run flips timeView between visible and invisible. startBlinking posts the first tick,
	 * and stopBlinking removes it and makes the time visible again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeView != null) {
				if (blinkVisible)
					timeView.setVisibility(View.VISIBLE);
				else
					timeView.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Shows the service position once per second while it plays. A position of -1 shows 0:00, and
	 * the task stops posting itself as soon as isPlaying returns false.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					// With a seek bar the repost goes through the seek bar; without one it goes
					// through timeView below.
					if (audioService.isPlaying())
						seekBar.postDelayed(updateTimeTask, 1000L);
				} else {
					// With no seek bar looked up, only the time text is updated.
					int position = audioService.getPosition();
					if (position != -1)
						setTimeText(TimeFormatter.format(position));
					else
						setTimeText("0:00");
					if (audioService.isPlaying())
						timeView.postDelayed(updateTimeTask, 1000L);
				}
			}
		}
	};
	// endregion

	private static boolean isCachingEnabled() {
		// Returns constant false, so the service connection passes false to setCacheEnabled, just
		// as the playback paths below do.
		return false;
	}

	/**
	 * Builds share text for an item: the title, then whichever of album, artist and year are
	 * non-empty inside parentheses, then the URL for web links. An untitled item falls back to its
	 * URL alone. For example, title Song with album A and artist B gives Song (A, B). An empty
	 * result returns an empty string rather than a formatted listening_to message, so callers can
	 * test for length 0 and choose a fallback.
	 */
	private String buildListeningText(AudioItem item) {
		String itemName;
		if (item != null) {
			itemName = item.title;
			if ((itemName != null) && (itemName.length() > 0)) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					String detailText = itemName + " (";
					if (hasAlbum) {
						detailText += album;
						if (hasArtist)
							detailText += ", " + artist;
						if (hasYear)
							detailText += ", " + year;
					} else if (hasArtist) {
						detailText += artist;
						if (hasYear)
							detailText += ", " + year;
					} else if (hasYear)
						detailText += year;
					itemName = detailText + ")";
				}
				// The URL is appended only on the titled path, because the untitled path already
				// uses the URL as the name.
				if (item.isWebLink()) {
					if (itemName.length() > 0)
						itemName += " ";
					itemName += item.url;
				}
			} else {
				String fileName = item.url;
				if ((fileName != null) && (fileName.length() > 0))
					itemName = item.url;
				else
					itemName = "";
			}
		} else {
			itemName = "";
		}
		return itemName.length() > 0 ? getString(R.string.listening_to, itemName) : "";
	}

	/**
	 * Records the request, then takes one of three paths. If storage write permission is already
	 * granted, setRingtone runs at once. Otherwise, when the platform asks for a rationale, a
	 * dialog is shown whose OK button asks the system; in the remaining case the system is asked
	 * directly. The system's answer arrives in onRequestPermissionsResult, which reads
	 * pendingType, so both fields must be set before any request is made.
	 */
	private void requestStoragePermission(int requestCode, final int ringtoneType) {
		pendingRequestCode = requestCode;
		pendingType = ringtoneType;
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog's OK button requests with pendingRequestCode, which holds the
			// same value as the requestCode parameter at this point.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				String userAlert = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingType = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								String[] permissions = {
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								};
								ActivityCompat.requestPermissions(Radio92167.this, permissions, pendingRequestCode);
								break;
							default:
								pendingRequestCode = -1;
								pendingType = -1;
								break;
						}
					}
				};
				showPermissionDialog(userAlert,listener,new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingType = -1;
					}
				});
			} else {
				String[] permissions = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				ActivityCompat.requestPermissions(this, permissions, requestCode);
			}
		} else {
			// Permission is already held. The request code picks the RingtoneManager type, and
			// ringtoneType here is the track index that becomes setRingtone's trackNumber.
			switch (requestCode) {
				case RINGTONE_REQUEST_CODE:
					setRingtone(ringtoneType, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION_REQUEST_CODE:
					setRingtone(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM_REQUEST_CODE:
					setRingtone(ringtoneType, RingtoneManager.TYPE_ALARM);
					break;
			}
			// The request is finished, so the pending state is cleared and a later result cannot
			// reuse it.
			pendingRequestCode = -1;
			pendingType = -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the write-settings screen, the saved request continues with the storage
		// permission step if writing settings is now allowed. Otherwise the request is dropped.
		if (requestCode == SET_WRITE_SETTINGS_REQUEST_CODE) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingType != -1)
					requestStoragePermission(pendingRequestCode, pendingType);
			} else {
				pendingRequestCode = -1;
				pendingType = -1;
			}
		}
		// super runs for every request code, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view == null)
			return;
		// Dispatches on the view id. onCreate wires the play, pause and stop buttons to this
		// listener. The prev, next, shuffle and repeat ids are handled here when their views send
		// clicks to it.
		int viewID = view.getId();
		// region Now playing
		if (viewID == R.id.play) {
			// Play hands the whole playlist to the service first. It then sends the play action
			// with the playlist's current index, or 0 when there is no playlist, so playback
			// starts from the row last selected.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getActionPlay(), null, Radio92167.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137436.app458906.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				intent.putExtra("com.mivorio.dev137436.app458906.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (viewID == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getActionPause(), null, Radio92167.this, audioService.getClass());
				startService(intent);
			}
		} else if (viewID == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getActionStop(), null, Radio92167.this, audioService.getClass());
				startService(intent);
			}
		} else if (viewID == R.id.prev) {
			// When the service holds this playlist, the rewind goes to the service, which reports
			// the change back by broadcast. Otherwise only the local index moves and the list
			// redraws; no playback starts.
			if (isActivePlaylist()) {
				Intent intent = new Intent(audioService.getActionRewind(), null, Radio92167.this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewID == R.id.next) {
			// Follows the same split as prev, and a local move counts as a MANUAL advance.
			if (isActivePlaylist()) {
				Intent intent = new Intent(audioService.getActionSkip(), null, Radio92167.this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceType.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}  else if (viewID == R.id.indicator_shuffle) {
			// Toggles shuffle: SEQUENTIAL switches to SHUFFLE, and any other mode switches to
			// SEQUENTIAL. The toast text follows the new mode.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						this.getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						this.getString(R.string.audio_shuffle_is_off));
		} else if (viewID == R.id.indicator_repeat) {
			// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the cycle
			// starts from OFF, so the first tap asks for ONE_TRACK, which then reaches only the
			// service and the preferences.
			switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
		// endregion
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position set in onCreateTrackMenu. An id of -1 is passed to the
		// superclass untouched.
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);
		Intent intent = null;
		AudioItem trackItem = null;
		// A known group returns true even when its guard fails and nothing happens, so the menu
		// event is consumed.
		switch (item.getGroupId()) {
			case RINGTONE_MENU_GROUP_ID:
				// Ringtone, notification and alarm share one flow. The write-settings step comes
				// first, and canWriteSettings is always true below API 23. The storage permission
				// step follows. Each step stores the request code and track index so the next step
				// can pick it up.
				if (ringtoneEnabled)
					if (canWriteSettings())
						requestStoragePermission(RINGTONE_REQUEST_CODE, index);
					else
						requestWriteSettings(RINGTONE_REQUEST_CODE, index);
				break;
			case NOTIFICATION_MENU_GROUP_ID:
				if (notificationEnabled)
					if (canWriteSettings())
						requestStoragePermission(NOTIFICATION_REQUEST_CODE, index);
					else
						requestWriteSettings(NOTIFICATION_REQUEST_CODE, index);
				break;
			case ALARM_MENU_GROUP_ID:
				if (alarmEnabled)
					if (canWriteSettings())
						requestStoragePermission(ALARM_REQUEST_CODE, index);
					else
						requestWriteSettings(ALARM_REQUEST_CODE, index);
				break;
			// Shares the item's listening text, using the source title when the item yields an
			// empty string. A missing playlist or item shows a toast, and no intent is sent.
			case SHARE_MENU_GROUP_ID:
				if (shareEnabled) {
					String trackTitle = "";
					if (playlist != null) {
						trackItem = playlist.getItem(index);
						if (trackItem != null) {
							trackTitle = buildListeningText(trackItem);
							if (trackTitle.length() == 0)
								trackTitle = this.getString(R.string.listening_to,
										SourceInfo.getSourceTitle(this, sourceIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Stores the track and shows progress dialog 3. onPrepareDialog starts the info fetch
			// for pendingTrack, and showTrackInfo later replaces the progress dialog with dialog
			// 2.
			case TRACK_INFO_MENU_GROUP_ID:
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null) {
						pendingTrack = trackItem;
						showDialog(3);
					}
				}
				break;
			// Skips live streams and items that are not downloadable. A bound cache service is
			// called directly. Otherwise a DOWNLOAD intent with the URL and AUTOPLAY true starts
			// AudioCacheService.
			case DOWNLOAD_STREAM_MENU_GROUP_ID:
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null && trackItem.isDownloadable()
							&& !trackItem.type.isLiveStream()) {
						if (cacheService != null)
							cacheService.download(trackItem.url, false, true);
						else {
							intent = new Intent(
									"com.mivorio.dev137436.app458906.AudioCache.action.DOWNLOAD",
									null,
									Radio92167.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app458906.extra.FROM_URI",
									trackItem.url);
							intent.putExtra(
									"com.mivorio.dev137436.app458906.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			// Matches the group above except that false replaces true, both in the direct call's
			// third argument and in the AUTOPLAY extra.
			case DOWNLOAD_ONLY_MENU_GROUP_ID:
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null && trackItem.isDownloadable()
							&& !trackItem.type.isLiveStream()) {
						if (cacheService != null)
							cacheService.download(trackItem.url, false, false);
						else {
							intent = new Intent(
									"com.mivorio.dev137436.app458906.AudioCache.action.DOWNLOAD",
									null,
									Radio92167.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app458906.extra.FROM_URI",
									trackItem.url);
							intent.putExtra(
									"com.mivorio.dev137436.app458906.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Needs a bound cache service to read the item's status. CANCEL goes to FileDownloader
			// only while that status is DOWNLOADING. An empty URL or a missing cache does nothing.
			case CANCEL_DOWNLOAD_MENU_GROUP_ID:
				if (playlist != null && cacheService != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null) {
						AudioCacheService service = cacheService;
						String url = trackItem.url;
						if (service.cache != null && url != null && url.length() > 0) {
							CacheItem.Status status = service.cache.getStatus(url);
							if (status == CacheItem.Status.DOWNLOADING) {
								intent = new Intent("com.mivorio.dev137436.app458906.FileDownloader.action.CANCEL",
										null, service.getApplicationContext(), FileDownloader.class);
								intent.putExtra("com.mivorio.dev137436.app458906.extra.FROM_URI", url);
								service.startService(intent);
							}
						}
					}
				}
				break;
			// Play and resume both go through playTrack, which sets the index and sends the play
			// action for that row.
			case PLAY_MENU_GROUP_ID:
				playTrack(index);
				break;
			case RESUME_MENU_GROUP_ID:
				playTrack(index);
				break;
			// Pause and stop act only when this row is the current track of the service's own copy
			// of this playlist. For any other row they do nothing.
			case PAUSE_MENU_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean activeTrack = false;
					if (playlist.isSame(audioService.getPlaylist()))
						if (playlist.isCurrentIndex(index))
							activeTrack = true;
					if (activeTrack) {
						audioService.playerType = 3;
						audioService.setCacheEnabled(false);
						intent = new Intent(audioService.getActionPause(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case STOP_MENU_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean activeTrack = false;
					if (playlist.isSame(audioService.getPlaylist()))
						if (playlist.isCurrentIndex(index))
							activeTrack = true;
					if (activeTrack) {
						audioService.playerType = 3;
						audioService.setCacheEnabled(false);
						intent = new Intent(audioService.getActionStop(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Reset rewinds the service when this row is the active track. In either case, if a
			// cache service is bound, it sets the row's saved playback position to 0. The list
			// redraws only when one of these happened.
			case RESET_MENU_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean result = false;
					boolean activeTrack = false;
					if (playlist.isSame(audioService.getPlaylist()))
						if (playlist.isCurrentIndex(index))
							activeTrack = true;
					if (activeTrack) {
						audioService.playerType = 3;
						audioService.setCacheEnabled(false);
						audioService.resetPlayback();
						if (cacheService != null)
							cacheService.setPlaybackPosition(
									playlist.getUrl(index), 0);
						result = true;
					} else if (cacheService != null) {
						cacheService.setPlaybackPosition(
								playlist.getUrl(index), 0);
						result = true;
					}
					if (result) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file through a bound cache service, or otherwise sends a DELETE
			// intent carrying the URL.
			case DELETE_DOWNLOAD_MENU_GROUP_ID:
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(trackItem.url);
						} else {
							intent = new Intent(
									"com.mivorio.dev137436.app458906.AudioCache.action.DELETE",
									null,
									Radio92167.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev137436.app458906.extra.FROM_URI",
									trackItem.url);
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass, and every handled group reaches the return
				// true below.
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set when the saved state holds a track whose info was being fetched. The playlist load
		// then accepts a saved list of any age.
		boolean bundleHasTrackInfo = false;

		setToolbarTitle(R.string.Radio92167_activity_title);
		// Inflates radio_controls into the music_controls stub. With NO_ID the inflated root keeps
		// the id given in its own layout.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			if (viewStub.inflate() == null)
				viewStub.setVisibility(View.GONE);
		}

		// region Now playing
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// Each button is looked up only if it is not already cached, and this activity becomes its
		// click listener.
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		// endregion

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// sourceIndex is resolved once and keeps any value it already has.
		if (sourceIndex == -1)
			sourceIndex = SourceInfo.getSourceIndex(this);

		// Restore instance data
		if (savedInstanceState != null) {
			// Restore track info dialog
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Restores the track info dialog state and the playlist flags, so a recreated activity
			// can reopen the dialog and the refresh action where it left off. The keys match those
			// written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null)
				bundleHasTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown at once, before the service reconnects and refreshes it.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Any refresh request from before recreation is dropped.
		refreshPending = false;
		// If playlist manager service isn't already loading or expanding, load playlist from source
		if (!Radio92167_PlaylistManager.isLoadingOrExpanding(this)) {
			// An expandable list is loaded by the playlist manager. It arrives later as a
			// PLAYLIST_LOADED broadcast, or PLAYLIST_NOT_LOADED, which starts an expansion.
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				needRefreshAction = true;
				// When returning to the track info dialog, accept any saved playlist age
				loadPlaylist(showingTrackInfo || bundleHasTrackInfo ? 0L : Radio92167_PlaylistManager.DEFAULT_MAX_AGE);
			} else {
				// If no expandable sources, there's nothing to save or load, so we can build the local list now
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Radio92167/radio_playlist_458906_137436_92167";
				builder.state = Playlist.PlaylistExpander.BuilderState.BUILDING;
				Resources resources = getResources();
				String[] filesArray = resources.getStringArray(R.array.Radio92167_track_files);
				String[] titlesArray = resources.getStringArray(R.array.Radio92167_track_titles);
				String[] descriptionsArray = resources.getStringArray(R.array.Radio92167_track_descriptions);
				String[] typesArray = resources.getStringArray(R.array.Radio92167_track_types);
				builder.items = null;
				builder.state = Playlist.PlaylistExpander.BuilderState.BUILDING;
				// The labelled block lets a cancelled build skip the timestamp and the BUILT
				// state. If any array is missing or the lengths differ, items stays null but the
				// playlist is still marked BUILT, so it has no tracks.
				build: {
					// Create an AudioItem for each entry when all source arrays are present and the same length
					if (filesArray != null && titlesArray != null && descriptionsArray != null && typesArray != null
							&& filesArray.length == titlesArray.length
							&& filesArray.length == descriptionsArray.length
							&& filesArray.length == typesArray.length) {
						builder.items = new ArrayList<>(filesArray.length);
						int i = 0;
						for (int n = filesArray.length; i < n; ++i) {
							if (builder.state == Playlist.PlaylistExpander.BuilderState.CANCELLED)
								break build;
							String fileName = filesArray[i];
							// valueOf throws IllegalArgumentException if a types entry is not the
							// exact name of an AudioType constant.
							AudioItem.AudioType audioType = AudioItem.AudioType.valueOf(typesArray[i]);
							AudioItem.AudioItemBuilder itemBuilder = new AudioItem.AudioItemBuilder();
							itemBuilder.file = fileName;
							itemBuilder.title = titlesArray[i];
							itemBuilder.description = descriptionsArray[i];
							itemBuilder.type = audioType;
							AudioItem item = itemBuilder.build();
							builder.items.add(item);
						}
					}
					builder.buildTime = System.currentTimeMillis();
					builder.state = Playlist.PlaylistExpander.BuilderState.BUILT;
				}
				// Repeat starts OFF. Shuffle comes from getShuffleMode, and on a new instance
				// playlist and audioService are not yet set, so that gives SEQUENTIAL.
				builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = getClass().getName();
				playlist = builder.build();
				// refreshList attaches the adapter and scrolls to the saved list index.
				refreshList();
			}
		} else {  // If service is already loading or expanding list
			// The manager is already busy, and its result will arrive by broadcast. Only a fresh
			// start recomputes the flags, because a restored state already holds them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistExpandable;
			}
			if (Radio92167_PlaylistManager.isExpanding(this))
				// Show progress when refresh button is ready (when onCreateOptionsMenu is called).
				startRefreshProgress();
		}
		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.setupBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
		// -1 means no swatch is available yet, so the icon color comes from the toolbar theme.
		applyToolbarColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog 2 shows track info. Dialog 3 is the indeterminate progress shown while that info
		// is fetched. These ids match the showDialog and removeDialog calls elsewhere in this
		// class.
		switch (id) {
			case 2:
				// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int button) {
								// Clearing showingTrackInfo on OK or on cancel means a later save
								// records the dialog as closed.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// Cancelling during a fetch stops the task and removes the managed dialog,
						// instead of keeping it for reuse. With no task running, cancelling only
						// dismisses the dialog.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrack = null;
							Radio92167.this.removeDialog(3);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only when shareMenuShown is set, and it starts false. When kept, it
		// is forced into the toolbar with its icon.
		if (shareMenuShown) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else
			// If share icon not shown in toolbar, remove share menu item
			menu.removeItem(R.id.share);
		// refreshItem is captured here because startRefreshProgress can only show the spinner once
		// the menu item exists. A request made earlier is replayed now.
		if (needRefreshAction) {
			// Show refresh button if we need one
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				// If expanding playlist already started, start progress
				startRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running info fetch so that no result from it reaches this activity after
		// destruction.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result stays false for the shuffle items, so they reach the superclass after being
		// applied.
		boolean result = false;
		int menuID = item.getItemId();
		switch (menuID) {
			// region Now playing
			case R.id.share:
				// Share the now playing title, else the current track, else the activity's title
				String target = "";
				// When the service has a track, the share text is its now-playing text, unless
				// that text equals the no_track string. The URL is added for web links.
				if (audioService != null && audioService.hasCurrentTrack()) {
					String audioTitle = audioService.getNowPlayingText();
					if (audioTitle != null) {
						if (audioTitle.length() > 0) {
							if (!audioTitle.equals(getString(R.string.no_track))) {
								target = getString(R.string.listening_to, audioTitle);
							}
						}
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null) {
						if (audioItem.isWebLink()) {
							if (target.length() > 0)
								target += " ";
							target += audioItem.url;
						}
					}
				} else {
					// With no service track, the playlist's current item is used if one is
					// selected (index not -1).
					if (playlist != null) {
						if (playlist.getCurrentIndex() != -1) {
							target = buildListeningText(playlist.getCurrentItem());
						}
					}
				}
				if (target.length() == 0)
					target = this.getString(R.string.listening_to, SourceInfo.getSourceTitle(this, sourceIndex));
				Intent actionSend = new Intent(Intent.ACTION_SEND);
				actionSend.setType("text/plain");
				actionSend.putExtra(Intent.EXTRA_TEXT, target);
				startActivity(actionSend);
				result = true;
				break;
			// Stop is sent whatever playlist the service holds, and the item is consumed even when
			// there is no service.
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getActionStop(), null, Radio92167.this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			// endregion
			case R.id.refresh:
				// Save scroll position
				saveListIndex();
				// Expansion replaces the playlist through the manager. The index saved above lets
				// refreshList scroll back after PLAYLIST_EXPANDED.
				expandPlaylist();
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items are consumed only when a playlist exists; otherwise they go to the
				// superclass.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				// A current index of -1 means nothing is selected, so a toast is shown instead of
				// scrolling.
				if (playlist != null && playlist.getCurrentIndex() != -1)
					layoutManager.scrollToPosition(playlist.getCurrentIndex());
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position and player state every time the screen leaves the foreground.
		// refreshList reads that index back.
		saveListIndex();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fills dialog 2 from the trackInfo fields. Each optional section (artist, album,
			// year, stream stats, description) shows its heading, line and text only when its
			// value is non-empty, and all three are GONE otherwise.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView infoText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (infoText != null) {
						// A missing or empty title shows track_has_no_title rather than a blank
						// line.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							infoText.setText(trackInfoTitle);
						else
							infoText.setText(getString(R.string.track_has_no_title));
					}

					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							// The saved offset is applied through a post, so it runs after the
							// pending layout pass has measured the text.
							final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null)
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch that fills dialog 2. Live streams use ShoutcastInfoTask,
			// assets use AssetInfoTask on a file descriptor, and everything else uses UrlInfoTask
			// with the URL. Each listener gets this activity and the track.
			final AudioItem track = pendingTrack;
			if (track != null) {
				if (track.type.isLiveStream()) {
					// A URL equal to lastBadHtml skips the fetch and opens the dialog with empty
					// stream info straight away.
					if (isNotLastBadHtml(track.url)) {
						pendingTrack = track;
						ShoutcastInfoTask.Listener trackListener = new Radio92167_ShoutcastListener(this, track);
						ShoutcastInfoTask task = new ShoutcastInfoTask(trackListener);
						trackInfoTask = task;
						task.execute(new String[]{track.url});
					} else
						showTrackInfo(track, TrackInfo.empty());
				} else {
					pendingTrack = track;
					MetadataListener urlListener = new Radio92167_MetadataListener(this, track);
					// Local assets are read through the asset manager, everything else by URL
					if (track.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(urlListener);
						trackInfoTask = infoTask;
						try {
							String assetUrl = track.url;
							String playlistFolder = this.playlist.folder;
							// Asset paths are relative to the playlist's folder when it has one.
							// For example, folder a and url b.mp3 open a/b.mp3.
							String assetPath = playlistFolder != null && !"".equals(playlistFolder)
									? playlistFolder + "/" + assetUrl : assetUrl;
							// openFd throws IOException for an asset it cannot open. The catch
							// clears the fetch state and posts a fallback rather than leaving the
							// progress dialog up.
							infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException error) {
							error.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Radio92167_TrackInfoFallback(this, track));
							}
						}
					} else {
						UrlInfoTask urlTask = new UrlInfoTask(urlListener);
						trackInfoTask = urlTask;
						urlTask.execute(new String[]{track.url});
					}
				}
			} else {
				// With no pending track, there is nothing to fetch, so the progress dialog is
				// removed on the next loop and a toast says that no track info could be got.
				if (handler != null) {
					handler.post(new Radio92167_TrackInfoError(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant in the first result slot runs setRingtone with the stored track index. A
		// denial, or an empty result array, just ends the request.
		switch (requestCode) {
			case RINGTONE_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingType, RingtoneManager.TYPE_RINGTONE);
				break;
			case NOTIFICATION_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingType, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ALARM_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingType, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending fields are cleared for every request code, including those passed to the
		// superclass.
		pendingRequestCode = -1;
		pendingType = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On return from the background, an expanded playlist in the manager triggers a fresh
		// expansion, and a saved one is reloaded with the default max age. Other statuses leave
		// the list as it is.
		if (playlistExpandable) {
			AdHelper.onActivityRestart();
			PlaylistStatus status = Radio92167_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(Radio92167_PlaylistManager.DEFAULT_MAX_AGE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the instance is being carried across a configuration change. onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The fetch target is written only while a fetch is pending, so onCreate's null check
		// shows whether one was running.
		if (pendingTrack != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrack);
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while dialog 2 is showing. Otherwise
		// no offset is written, and onCreate restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The play mode is reread on each start, so a changed preference takes effect on return.
		playMode = PodcastPreferences.getPlayMode(this);

		// region Now playing
		if (!serviceBound && !serviceBinding) {
			// serviceBinding blocks a second bindService while the first one is still in flight.
			serviceBinding = true;
			// The START action and the player type extra travel on the bind intent.
			// BIND_AUTO_CREATE creates the service if it is not already running.
			Intent startIntent = new Intent("com.mivorio.dev137436.app458906.audio.action.START", null, Radio92167.this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev137436.app458906.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			// The audio receiver listens for the service's state, text, position, track and error
			// broadcasts. Registering here and unregistering in onStop keep these updates to the
			// time the screen is visible.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app458906.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev137436.app458906.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev137436.app458906.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}
		// The playlist receiver collects the manager's load, not-loaded, save, expand and error
		// results.
		if (playlistReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}
		// endregion

		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If not already saving or expanding playlist, save it
		if (playlistExpandable && !Radio92167_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		// A running cache sync is cancelled. Its loops check isCancelled, and onPostExecute skips
		// the redraw.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// region Now playing
		if (serviceBound || serviceBinding) {
			// Unbind only when bound or binding, because unbinding a connection that was never
			// bound throws.
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// Each receiver is unregistered and set to null, so onStart registers a fresh one.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Stops the once-a-second time updates that were posted through timeView.
		if (timeView != null)
			timeView.removeCallbacks(updateTimeTask);
		// The cached title and seek bar views are dropped, so they are looked up again after a
		// restart.
		titleView = null;
		seekBar = null;
		// endregion

		stopRefreshProgress();
	}

	private void applyToolbarColor(int actualSwatchColor) {
		// -1 means no swatch color. The toolbar theme's icon color is used if the theme attribute
		// resolves; otherwise iconColor keeps its current value.
		if (actualSwatchColor == -1) {
			// No swatch color available, use the icon color of the toolbar theme
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				iconColor = ThemeUtils.getIconColor(ThemeUtils.wrapTheme(this, toolbarTheme));
			}
		} else
			iconColor = actualSwatchColor;
		// tintColor starts as the icon color and is adjusted by the theme's tint when the
		// attribute resolves.
		tintColor = iconColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			tintColor = ThemeUtils.getTintColor(ThemeUtils.wrapTheme(this, toolbarTheme), iconColor);
		}
		// The play, pause and stop icons and the title and time texts all take iconColor. SRC_IN
		// recolors each icon's shape and keeps its alpha.
		final ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null)
			playButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(iconColor);
		}
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(iconColor);
		}
		final ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int actionTint) {
		// A real swatch also paints the music controls' background. The icons then take
		// actionTint, which applyToolbarColor treats as falling back to the theme when it is -1.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(toolbarColor);
		}
		// Change icon color
		applyToolbarColor(actionTint);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() { return false;}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	// region Now playing
	private boolean isActivePlaylist() {
		// Global audioService may be null here if not started yet
		return (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()));
	}

	private boolean canWriteSettings() {
		// Below API 23 there is no separate write-settings permission to check, so this returns
		// true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	/**
	 * Shows a dialog explaining why a permission is requested.
	 *
	 * @param message            The message to display.
	 * @param onClickListener    Handles the user's button choice.
	 * @param onCancelListener   Clears the pending request when the dialog is cancelled.
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		// OK and Cancel both go to the same click listener, which tells them apart by the button
		// constant. Back or an outside touch goes to the cancel listener.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	// endregion

	private boolean hasTelephony() {
		// Returns true when no TelephonyManager is available or when the phone type is anything
		// other than NONE. Only a device that reports PHONE_TYPE_NONE counts as having no
		// telephony.
		boolean validPhoneType = false;
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager == null) {
			validPhoneType = true;
		} else if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			validPhoneType = true;
		}
		return validPhoneType;
	}

	private void startRefreshProgress() {
		// Once the menu exists, the refresh item shows an indeterminate progress view. Before
		// that, progressPending asks onCreateOptionsMenu to show it later.
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	private void stopRefreshProgress() {
		// If progress is showing, stop it
		if (refreshItem != null)
			MenuItemCompat.setActionView(refreshItem, null);
		// A pending start is cleared too, so a menu built later does not start the spinner.
		progressPending = false;
	}

	private void startBlinking() {
		if (blinkTimer != null) {
			BlinkTimer timer = blinkTimer;
			// The running flag stops a second call from posting a second tick.
			if (!timer.running) {
				timer.handler.postDelayed(timer.runnable, timer.interval);
				timer.running = true;
			}
		}
	}

	private void stopBlinking() {
		// Requires timeView, and leaves the time visible even when blinking is stopped on an
		// invisible tick.
		if (blinkTimer != null && timeView != null) {
			BlinkTimer timer = blinkTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			timeView.setVisibility(View.VISIBLE);
		}
	}

	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	private boolean isCachedFileAvailable(String url) {
		// True only when a cache service is bound, the URL is non-empty and a file exists at the
		// service's path for it.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getPath(url)).exists();
	}

	/**
	 * Reconciles cache entries with storage and playback on a background thread. Complete entries
	 * whose files are gone become incomplete, and queued entries start downloading while online.
	 * Playing or streaming marks follow what the service is actually doing. It returns whether any
	 * entry changed, and onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Radio92167 activity;

		@Override
		protected final Boolean doInBackground(Void... params) {
			boolean changed = false;
			if (activity.playlist != null && activity.cacheService != null) {
				boolean canReadStorage = false;
				// Mounted and mounted read-only both count as readable. Any other state makes
				// every complete entry look missing, so each one is marked incomplete.
				String storageState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(storageState)
						|| Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(storageState)) {
					canReadStorage = true;
				}
				boolean connected = Connectivity.isConnected();
				if (activity.audioService != null) {
					boolean activePlaylist = activity.playlist.isSame(activity.audioService
							.getPlaylist());
					AudioItem nowPlayingTrack;
					// When another playlist is active, the playing checks below also test
					// activePlaylist, so no row is treated as now playing.
					if (activePlaylist)
						nowPlayingTrack = activity.audioService.getCurrentItem();
					else
						nowPlayingTrack = AudioItem.empty();
					int trackCount = activity.playlist.size();
					changed = false;
					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem cellItem = activity.playlist.getItem(i);
						if (cellItem != null) {
							String cellUrl = cellItem.url;
							boolean cellIsPlaying;
							// A row matches the now-playing track when the file names from
							// AudioItem.getFileName are equal, ignoring case. A null URL on either
							// side means no match.
							if (nowPlayingTrack != null && cellItem.url != null && nowPlayingTrack.url != null)
								cellIsPlaying = AudioItem.getFileName(cellItem.url)
										.equalsIgnoreCase(AudioItem.getFileName(nowPlayingTrack.url));
							else
								cellIsPlaying = false;
							if (activity.cacheService.contains(cellUrl)) {
								CacheItem cacheItem = activity.cacheService
										.getItem(cellUrl);
								// A complete item whose file can't be found is marked incomplete
								if (cacheItem.complete && !(canReadStorage && activity.isCachedFileAvailable(cellUrl))) {
									activity.cacheService.setComplete(cellUrl, false);
									changed = true;
								}
								CacheItem.Status cellStatus = cacheItem.status;
								// A queued entry starts a download only while connected, and only
								// for a downloadable item that is not a live stream.
								if (connected
										&& cellStatus == CacheItem.Status.QUEUED) {
									if (cellItem.isDownloadable()
											&& !cellItem.type.isLiveStream()) {
										activity.cacheService.download(cellItem.url, false, false);
									}
								} else if ((cellStatus == CacheItem.Status.PLAYING
										|| cellStatus == CacheItem.Status.STREAMING)
										&& (!activePlaylist || !cellIsPlaying)) {
									// A row still marked playing or streaming that is no longer
									// the service's current track is set to STOPPED.
									activity.cacheService.setStatus(cellUrl, CacheItem.Status.STOPPED);
									changed = true;
								}
							}
							// The current row gets STREAMING or PLAYING while the service plays,
							// and PAUSED while it is paused. Either mark sets changed even when
							// the status was already the same, so each sync with a current track
							// redraws the list.
							if (activePlaylist && cellIsPlaying) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setStatus(cellUrl, CacheItem.Status.STREAMING);
										changed = true;
									} else {
										activity.cacheService.setStatus(cellUrl, CacheItem.Status.PLAYING);
										changed = true;
									}
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setStatus(cellUrl, CacheItem.Status.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a bound playback service, only the missing-file check runs.
					int trackCount = activity.playlist.size();
					changed = false;
					for (int i = 0; i < trackCount && !isCancelled(); ++i) {
						AudioItem cellItem = activity.playlist.getItem(i);
						if (cellItem != null) {
							String cellUrl = cellItem.url;
							if (activity.cacheService.contains(cellUrl)
									&& activity.cacheService.getItem(cellUrl).complete
									&& !(canReadStorage && activity.isCachedFileAvailable(cellUrl))) {
								activity.cacheService.setComplete(cellUrl, false);
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean changed) {
			// A cancelled task, or one that changed nothing, leaves the list as it is.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	// region Now playing
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, because the receiver is registered through registerReceiver
			// without a handler.
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the swap: the service counts as playing this list when it has no
				// list, or when its list isSame as the current one.
				boolean activePlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager passes the list through its static current playlist. Repeat is reset
				// to OFF, and shuffle is kept from the list being replaced.
				Playlist newPlaylist = Radio92167_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist carries the service's current track over to the new list
					// before the adapter is refreshed and the loaded list is saved again.
					syncServicePlaylist(playlist);
					refreshList();
					savePlaylist();
					if (activePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateNowPlaying();
					if (audioService != null)
						if (isActivePlaylist())
							if (audioService.getState() == AudioService.PlaybackState.Paused)
								startBlinking();
				}
			} else if ("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand list
				expandPlaylist();
			} else if ("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Follows the same swap as loading, but without a save, because the expand request
				// already asked for one afterward. The spinner stops whether or not a list
				// arrived.
				boolean activePlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Radio92167_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					if (activePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
			} else if ("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an ERROR_EXPANDING status stops the spinner. valueOf throws if the string
				// names no PlaylistStatus constant.
				String status = intent.getStringExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to load the playlist file. maxAge is passed in milliseconds.
		Intent intent = new Intent("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.LOAD", null,
				this, Radio92167_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.FILENAME",
				"Radio92167_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.SAVE", null,
				this, Radio92167_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.FILENAME", "Radio92167_playlist.json");
		// The list reaches the manager through its static current playlist, not the intent, so it
		// must be set before the service starts.
		Radio92167_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio92167_PlaylistManager.class);
		// Registers a new playlist with the same path, source and modes as onCreate's local build.
		// The intent, built on the application context, carries the four array resource ids and
		// asks for a save after expanding.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Radio92167/radio_playlist_458906_137436_92167";
		builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		// Set the activity name
		builder.activityClassName = getClass().getName();
		// Set playlist manager new playlist (still to be expanded)
		Radio92167_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio92167_track_files);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio92167_track_titles);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio92167_track_descriptions);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio92167_track_types);
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.FILENAME", "Radio92167_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app458906.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Show refresh progress
		startRefreshProgress();
	}

	@Override
	public final void onTrackSelected(int position) {
		// Negative positions are ignored.
		if (position >= 0) {
			playTrack(position);
		}
	}

	@Override
	public final void onCreateTrackMenu(ContextMenu menu, int position) {
		// Each item added uses the row position as its item id, which onContextItemSelected reads
		// back. A null item keeps the generic header and gets no track info entry.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(TRACK_INFO_MENU_GROUP_ID, position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also requires telephony, matching setRingtone, which refuses a
			// ringtone without it.
			if (ringtoneEnabled && hasTelephony())
				menu.add(RINGTONE_MENU_GROUP_ID, position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(NOTIFICATION_MENU_GROUP_ID, position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(ALARM_MENU_GROUP_ID, position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(SHARE_MENU_GROUP_ID, position, 0, R.string.audio_context_menu_share);
		}
	}
	// endregion

	// region Now playing
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service holds this activity's playlist, so
			// playback started from another list does not change this screen.
			if (isActivePlaylist()) {
				if ("com.mivorio.dev137436.app458906.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.STATE");
					// valueOf throws if the state extra is missing or names no PlaybackState.
					switch (AudioService.PlaybackState.valueOf(stateName)) {
						// Preparing shows the new title, marks the controls as active and sets the
						// time to zero.
						case Preparing:
							if (audioService != null)
								Radio92167.this.setTrackTitle(
										audioService.getNowPlayingText());
							updateControls(true);
							stopBlinking();
							if (seekBar != null)
								seekBar.setProgress(0);
							Radio92167.this.setTimeText("0:00");
							break;
						// Stopped resets the position and clears the title, unless the title
						// already shows no_track.
						case Stopped:
							resetSeekBar();
							updateControls(false);
							stopBlinking();
							if (statusText != null)
								if (!statusText.equals(getString(R.string.no_track))) {
									Radio92167.this.setTrackTitle("");
								}
							break;
						case Playing:
							updateNowPlaying();
							updateControls(true);
							stopBlinking();
							break;
						case Paused:
							updateControls(false);
							// Start flashing the time
							startBlinking();
							break;
						default:
							break;
					}
					// Every state change redraws the list, so the row indicators follow the
					// service.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev137436.app458906.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position comes from the SEEK_POSITION extra, and is 0 when the extra
						// is absent.
						int position = intent.getIntExtra("com.mivorio.dev137436.app458906.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						Radio92167.this.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev137436.app458906.extra.SEEK_POSITION", 0);
						Radio92167.this.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev137436.app458906.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String titleText = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.NOW_PLAYING_TEXT");
					// A missing or empty text shows no_track.
					if (titleText == null || titleText.length() == 0)
						titleText = getString(R.string.no_track);
					else if (audioService != null) {
						// While stopped, clear the title unless it already shows "no track"
						if (audioService.getState() == AudioService.PlaybackState.Stopped) {
							if (statusText != null)
								if (!statusText.equals(getString(R.string.no_track))) {
									titleText = "";
								}
						}
					}
					Radio92167.this.setTrackTitle(titleText);
				} else if ("com.mivorio.dev137436.app458906.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev137436.app458906.broadcast.ERROR".equals(action)) {
					// An error message from the service replaces the track title.
					String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						Radio92167.this.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	// endregion

	private void saveListIndex() {
		if (layoutManager != null) {
			// Saves the first fully visible row, or 0 when none is fully visible (-1). When a
			// playlist exists, its player state and current index are saved with it.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1)
				index = 0;
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes to disk synchronously before returning.
					editor.commit();
				}
			}
		}
	}

	private void refreshList() {
		if (recyclerView != null) {
			// The adapter is created once. Later calls give it the new playlist, so row views are
			// reused.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this,
						this, this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			int index = 0;
			if (sp != null) {
				// Scrolls back to the index saveListIndex stored, or to 0 if none was stored.
				index = sp.getInt("listIndex", 0);
				if (layoutManager != null) {
					layoutManager.scrollToPosition(index);
				}
			}
			// With a refresh pending and the service bound, track 0 starts if the service is
			// stopped, or if it is paused on another playlist. The flag is cleared only once the
			// service is available.
			if (refreshPending && playlist != null)
				if (audioService != null) {
					boolean matchingPlaylist = playlist.isSame(audioService.getPlaylist());
					boolean reset = false;
					if (audioService.isStopped())
						reset = true;
					else if (audioService.isPaused())
						if (!matchingPlaylist)
							reset = true;
					if (reset)
						playTrack(0);
					refreshPending = false;
				}
		}
	}

	private void playTrack(int track) {
		if (playlist != null) {
			// The item check goes through the adapter's playlist. With no adapter, or no item at
			// that index, only the index change remains and nothing is sent.
			playlist.setCurrentIndex(track);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = (adapter != null
				? (adapter.playlist != null ? adapter.playlist.getItem(track) : null) : null);
		// Nothing plays until the service is bound. Without it the call only moves the index.
		if (audioItem != null && audioService != null) {
			// Update service with new playlist
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setCacheEnabled(false);
			// Start new track
			Intent intent = new Intent(audioService.getActionPlay(), null, Radio92167.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app458906.extra.TRACK_INDEX", track);
			startService(intent);
			// titleView is cleared so the next updateNowPlaying takes the title from the service.
			titleView = null;
			// If the service is not yet bound, the play intent itself is used to bind, and the
			// connection callback refreshes the now-playing views.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else
				// update UI, too...
				updateNowPlaying();
		}
	}

	// region Now playing
	private void updateNowPlaying() {
		// Acts only for this playlist. The title is set only when titleView is null, meaning it
		// was never looked up or was cleared by playTrack or onStop.
		if (audioService != null && isActivePlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				// Restarts the once-a-second updates. Removing any earlier post first keeps two
				// update chains from running.
				if (audioService.isPlaying() && timeView != null) {
					timeView.removeCallbacks(updateTimeTask);
					timeView.postDelayed(updateTimeTask, 1000L);
				}
			} else
				setTimeText("0:00");
			// The play and pause buttons follow isPlaying.
			updateControls(audioService.isPlaying());
		}
	}
	// endregion

	// region Now playing
	AudioItem pendingTrack;
	/**
	 * The running info fetch, or null. The progress dialog's cancel and onDestroy both cancel it.
	 */
	InfoTask trackInfoTask;
	/**
	 * volatile makes a write from another thread visible to isNotLastBadHtml on the main thread.
	 */
	volatile String lastBadHtml;
	/**
	 * True while dialog 2 should be showing. It is saved and restored with the instance.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog. It is saved while the dialog shows and applied
	 * when the dialog is prepared.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	void showTrackInfo(final AudioItem audioItem, final TrackInfo trackInfo) {
		// Clears the fetch state at once. Then, on the main thread through handler, it swaps the
		// progress dialog for the info dialog, so listeners may call this from any thread.
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					setTrackInfo(audioItem, trackInfo);
					// A new result starts at the top; only a restored dialog uses a saved offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
				}
			});
		}
	}

	private void setTrackInfo(AudioItem audioItem, TrackInfo trackInfo) {
		// TrackInfo.empty() is compared by reference. With stream info, the title adds the song
		// title after a blank line, and the stats text has five lines: online status, current and
		// unique listeners, peak, maximum and bitrate. Without it, only the item title is used and
		// the stats are empty.
		if (trackInfo != null && trackInfo != TrackInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0)
				trackInfoTitle = audioItem.title + newLine + newLine + trackInfo.getSongTitle();
			else
				trackInfoTitle = audioItem.title;
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.status != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newLine)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackInfo.currentListeners), Integer.valueOf(trackInfo.uniqueListeners)))
					.append(newLine)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackInfo.peakListeners)))
					.append(newLine)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackInfo.maxListeners)))
					.append(newLine)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackInfo.bitrate)))
					.toString();
		} else {
			trackInfoTitle = audioItem.title;
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so those dialog sections stay hidden. The
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	private boolean isNotLastBadHtml(String url) {
		// Returns false for null, so a live stream with no URL also skips the fetch.
		return url != null && !url.equals(lastBadHtml);
	}

	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service after carrying over which track the service is on. If
		// the service's index still points at its playing item, that index is reused. Otherwise
		// the playing item is searched in newPlaylist, first by equals and then by URL ignoring
		// case. For example, if the service sits on index 4 and that item is now at index 2, the
		// search finds 2 and sets it.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.verify();
				// When the service's list equals the activity's current list, no index is carried
				// over; only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service list unrelated to the new one returns early, and the service keeps
					// its own list.
					if (!servicePlaylist.isSame(newPlaylist))
						return;
					// Find the track the service is playing in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.matches(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						index = -1;
						if (nowPlayingItem != null) {
							if (newPlaylist.items != null) {
								int n = newPlaylist.items.size();
								for (int i = 0; i < n; ++i) {
									if (nowPlayingItem.equals(newPlaylist.items.get(i))) {
										index = i;
										break;
									}
								}
							}
							if (index == -1 && newPlaylist.items != null && nowPlayingItem.url != null) {
								int n = newPlaylist.items.size();
								for (int i = 0; i < n; ++i) {
									if (nowPlayingItem.url.equalsIgnoreCase(newPlaylist.items.get(i).url)) {
										index = i;
										break;
									}
								}
							}
						}
					}
					// isValidIndex guards the not-found case, where index stays -1 and newPlaylist
					// keeps its own index.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's playback state is copied onto the new list whenever the service
				// had a playlist.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void requestWriteSettings(int requestCode, final int trackIndex) {
		// Saves the request. On OK it opens the system write-settings screen for this app and
		// waits for onActivityResult, which resumes with the storage permission step.
		pendingRequestCode = requestCode;
		pendingType = trackIndex;
		String userAlert = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int button) {
				switch (button) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode = -1;
						pendingType = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev137436.app458906"));
						startActivityForResult(intent, SET_WRITE_SETTINGS_REQUEST_CODE);
						break;
					default:
						pendingRequestCode = -1;
						pendingType = -1;
						break;
				}
			}
		};
		showPermissionDialog(userAlert,listener,new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingType = -1;
			}
		});
	}

	private void showToast(String message) {
		// Reuses one Toast, so a new message replaces the one showing instead of queuing behind
		// it. A null or empty message shows nothing.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String popupMessage) {
		// Set active playlist shuffle mode
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;
		// Set service playlist shuffle mode
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist()
				: null);
		// The service's list takes the mode too, whichever playlist the service holds.
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev137436.app458906.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Save choice for next time
				editor.putString(PLAYLIST_MODE_TAG, shuffleMode.name());
				editor.commit();
			}
		}
		// Show message (e.g. "Shuffle is on")
		if (popupMessage != null && popupMessage.length() > 0)
			showToast(popupMessage);
	}

	private Playlist.ShuffleMode getShuffleMode() {
		final Playlist.ShuffleMode defaultMode =
				Playlist.ShuffleMode.SEQUENTIAL;
		Playlist.ShuffleMode shuffleMode;
		// Prefers the activity's list, then the service, then SEQUENTIAL.
		if (playlist != null) {
			shuffleMode = playlist.shuffleMode;
		} else {
			if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else
				shuffleMode = defaultMode;
		}
		return shuffleMode;
	}

	private void setTimeText(String timeString) {
		if (timeView == null)
			timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setText(timeString);
		}
	}

	private void updateControls(boolean trackActive) {
		// Play is visible unless the track is active and the service holds this playlist. Pause is
		// visible in exactly that case, so one of the two is always shown.
		boolean playing = trackActive && isActivePlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private static final String PLAYLIST_MODE_TAG = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_TAG = "REPEAT_MODE";

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String popupMessage) {
		// Set service repeat mode
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		// Set active playlist repeat mode
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		// Unlike shuffle, the service gets the repeat mode through its own setter rather than a
		// field on its list.
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev137436.app458906.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_TAG, repeatMode.name());
				editor.commit();
			}
		}
		// Show message (e.g. "Repeat is off")
		if (popupMessage != null && popupMessage.length() > 0)
			showToast(popupMessage);
	}

	private void setTrackTitle(String title) {
		// statusText keeps the title so it can be saved with the instance and compared with
		// no_track by the stopped checks.
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app458906.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev137436.app458906.SetRingtoneService.ERROR".equals(action)) { }
		}
	}

	private void setRingtone(int trackNumber, int ringtoneType) {
		// Requires mounted external storage and a valid track index. Live streams are refused, and
		// a ringtone is refused without telephony, while notification and alarm sounds are still
		// allowed. Otherwise SetRingtoneService receives the item, the playlist folder and the
		// RingtoneManager type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem trackItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackNumber))
					trackItem = playlist.getItem(trackNumber);
				if (trackItem != null) {
					if (trackItem.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony() ||
							(ringtoneType !=
									RingtoneManager.TYPE_RINGTONE)) {
						Intent intent =
								new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev137436.app458906.SetRingtoneService.AUDIO_ITEM",
								trackItem);
						intent.putExtra(
								"com.mivorio.dev137436.app458906.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						intent.putExtra(
								"com.mivorio.dev137436.app458906.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(int ringtoneType) {
		String result = "";
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " +
						ringtoneType);
		}
		return result;

	}

}
