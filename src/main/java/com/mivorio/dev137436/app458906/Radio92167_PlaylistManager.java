/*
 * Loads a playlist from private storage, expands it from string-array resources and saves it back,
 * reporting each load, expand and save outcome by broadcast. Intents run one at a time on the
 * IntentService thread. ACTION_CANCEL is caught earlier, in onStartCommand, which flips volatile
 * fields that the running job checks. The static currentPlaylist links the steps, so a playlist
 * must be loaded or set before EXPAND or SAVE has anything to work on. Each status change is also
 * committed to a private preferences file, so the static checks can read the last status from any
 * component without a service instance.
 */
package com.mivorio.dev137436.app458906;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio92167_PlaylistManager extends IntentService {

	/**
	 * Private preferences file holding only the last status under STATUS_KEY, stored as the enum
	 * constant's name.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	public static final String ACTION_CANCEL = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.action.SAVE";

	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * 86,400,000 ms is 24 hours; LOAD uses this when the intent carries no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE = 86400000L;

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app458906.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app458906.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app458906.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app458906.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app458906.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app458906.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev137436.app458906.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app458906.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app458906.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Shared by all intents and callers in the process; replaced on a successful load or expand
	 * and read by expand and save.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Retrieve the current playlist.
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Retrieve the last status of the playlist manager, as stored in the
	 * shared preferences.
	 * 
	 * @return the current status of the playlist manager
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN when the key was never written; otherwise the stored name is turned back into
		// its constant.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(STATUS_KEY)) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * The current status of the manager.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set when a cancel request arrives, so that a running load or expand
	 * operation is reported as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * The playlist file currently being read or written.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	/**
	 * The playlist expansion currently in progress.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Radio92167_PlaylistManager() {
		super("Radio92167_PlaylistManager");
		// Set in memory only; nothing is committed until the first setStatus.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Synchronously load a playlist from disk
	 * 
	 * @param filename
	 *            a non-empty and non-null filename to load the playlist from
	 * @param maxAge
	 *            the maximum age in milliseconds; 0 or less accepts any age
	 * @return the loaded playlist, or null if it could not be used
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taken before reading, so the file's age is measured from when loading started.
				long checkTime = System.currentTimeMillis();
				playlistFile.read(this, filename);
				if ((playlistFile.isCancelled())
						|| (playlistFile.state == Playlist.PlaylistFile.State.FAILED)) {
					// Loading was cancelled or failed
					loadedPlaylist = null;
					// A cancelled read returns null without changing the status; onHandleIntent
					// then reports the cancellation.
					if (playlistFile.state == Playlist.PlaylistFile.State.FAILED)
						setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Successfully loaded playlist
					long fileAgeMillis = checkTime - playlistFile.timestamp;
					// With maxAge 86,400,000 and a file written 90,000,000 ms before checkTime,
					// the age exceeds the limit, the status becomes STALE and null is returned. A
					// timestamp after checkTime gives a negative age and is also STALE. A maxAge
					// of 0 or less skips the check.
					if ((maxAge > 0)
							&& ((fileAgeMillis < 0) || (fileAgeMillis > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = new Playlist(playlistFile, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status, separate from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Every null result except cancellation leaves a status (NOT_FOUND, ERROR_LOADING or
		// STALE) that the NOT_LOADED broadcast passes on.
		return loadedPlaylist;
	}

	/**
	 * Record the current playlist for future use
	 * 
	 * @param playlist
	 *            a playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING and an error
		// broadcast.
		if ((playlist != null) && (filename != null) && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			// Create the playlist writer with the new playlist.
			playlistFile = new Playlist.PlaylistFile(playlist);

			try {
				// Get the file ready to save
				if (playlistFile != null) {
					final Playlist.PlaylistFile file = playlistFile;
					// The file state moves from WRITING to COMPLETED or FAILED, and onDestroy and
					// cancel look at this state.
					file.state = Playlist.PlaylistFile.State.WRITING;

					DataOutputStream out = null;
					try {
						out = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, Context.MODE_PRIVATE)));
						file.write(out);
						file.state = Playlist.PlaylistFile.State.COMPLETED;
					} catch (IOException e) {
						file.state = Playlist.PlaylistFile.State.FAILED;
						// Rethrown after marking FAILED, so the outer catch turns it into
						// ERROR_SAVING.
						throw e;
					} finally {
						if (out != null) {
							try {
								// The nested finally closes the stream even if flushing throws; an
								// exception here also reaches the outer catch.
								out.flush();
							} finally {
								out.close();
							}
						}
					}

					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				// Success returns here, so the error status and broadcast below run only for
				// rejected input or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set the current status and store it in the shared preferences.
	 * 
	 * @param newStatus
	 *            to set
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// commit() writes synchronously, so a getStatus call from another component right
		// afterwards sees the new value.
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, newStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status field as it stands, so callers set the specific error status before
		// calling this.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Lightweight check to see if any playlist is being expanded
	 * 
	 * @return true if expanding is in progress
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Lightweight check to see if any playlist is being loaded or expanded
	 * 
	 * @return true if any playlist read operation is in progress
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Lightweight check to see if any playlist is being saved or expanded
	 * 
	 * @return true if any playlist write operation is in progress
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A read or write in progress is marked CANCELLED unless the status is SAVING, in which
		// case the file's state is left alone; a pending or running expansion is cancelled either
		// way.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistFile != null)
					&& ((playlistFile.state == Playlist.PlaylistFile.State.READING) || (playlistFile.state == Playlist.PlaylistFile.State.WRITING))) {
				playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
			}
		}
		if ((playlistExpander != null)
				&& ((playlistExpander.state == Playlist.PlaylistExpander.BuilderState.PENDING) || (playlistExpander.state == Playlist.PlaylistExpander.BuilderState.RUNNING))) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is committed first, so isLoadingOrExpanding reports true during the
				// read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				// A missing or empty filename fails before any file is touched.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation takes precedence over any load result and is checked in order:
					// the cancel flag, the file state, then an expander left from an earlier
					// intent.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ((playlistFile != null)
							&& (playlistFile.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ((playlistExpander != null)
							&& (playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist == null) {
						// No status change here; the broadcast carries whatever loadPlaylist set,
						// such as STALE or NOT_FOUND.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					} else {
						if (loadedPlaylist != null) {

							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist becomes current before receivers are told, so a
							// receiver calling getCurrentPlaylist finds it.
							setCurrentPlaylist(loadedPlaylist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Get resources
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever playlist is current; with none, it ends in
				// ERROR_EXPANDING and an error broadcast with no id.
				Playlist loadedPlaylist = getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// Captured before expansion so every error broadcast below names the source
					// playlist.
					String playlistId = loadedPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					// Save after expanding only if asked to and the filename
					// is not empty
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string turns saving off here; a null filename still lets the
					// flag through, and savePlaylist then ends in ERROR_SAVING.
					boolean save = false;
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Expand the playlist with the tracks from the resources.
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
					} else {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(
									loadedPlaylist.id,
									loadedPlaylist.title);
							if (playlistExpander != null) {
								String[] filesStrArray = resources
										.getStringArray(filesResId);
								String[] titlesStrArray = resources
										.getStringArray(titlesResId);
								String[] descriptionsStrArray = resources
										.getStringArray(descriptionsResId);
								String[] trackTypesStrArray = resources
										.getStringArray(trackTypesResId);

								// The expander gets id and title in its constructor and artist,
								// album, artwork and genre from the loaded playlist; expand()
								// takes the arrays in the order files, titles, descriptions, track
								// types.
								final Playlist.PlaylistExpander tempPlaylistExpander = playlistExpander;
								tempPlaylistExpander.artist = loadedPlaylist.artist;
								tempPlaylistExpander.album = loadedPlaylist.album;
								tempPlaylistExpander.artwork = loadedPlaylist.artwork;
								tempPlaylistExpander.genre = loadedPlaylist.genre;
								expandedPlaylist = tempPlaylistExpander
										.expand(filesStrArray,
												titlesStrArray,
												descriptionsStrArray,
												trackTypesStrArray)
										.getPlaylist();
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if a playlist came back.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						// Also reached when getResources() returned null and expandedPlaylist was
						// never set.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// EXPANDED is committed before the broadcast, and the expanded playlist
						// replaces the loaded one as current.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {

							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							sendBroadcast(broadcast);
						}
						// The optional save then moves the status on to SAVING and then SAVED or
						// ERROR_SAVING, after the EXPANDED broadcast has gone out.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current playlist as it stands, whether loaded or expanded; with none
				// set, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread ahead of the queue, so a job already in onHandleIntent sees the
		// volatile flag and the states set here.
		if ((intent != null)
				&& (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf asks the service to shut down; its onDestroy then applies the same
			// cancellation checks.
			stopSelf();
		}
		// The cancel intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
