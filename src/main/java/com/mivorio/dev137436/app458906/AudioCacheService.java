/*
 * Runs an Android service that keeps a map of audio URIs to cache entries and drives their
 * download, deletion, saving and loading through other services and broadcasts. Callers either
 * bind and call the CacheStore methods, which delegate to the current map, or send start intents
 * whose action onStartCommand routes to download, deleteCachedFile, saveCache or loadCache.
 * Downloads, saves and loads run in the FileDownloader, AudioCacheSaver and AudioCacheLoader
 * services. Three receivers registered in onCreate take their result broadcasts, update entry
 * status and re-announce them under this service's own actions. Status changes reported by the map
 * are broadcast and passed to the optional listener. Shared state is the map, the names of the
 * save and load in flight, and the last loaded file, which onDestroy saves back before dropping
 * the map.
 */
package com.mivorio.dev137436.app458906;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev137436.app458906.CacheItem.Status;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	/**
	 * Start-intent actions read by onStartCommand; START and SET_ITEM are accepted but do nothing.
	 */
	public static final String ACTION_START = "com.mivorio.dev137436.app458906.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "com.mivorio.dev137436.app458906.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.mivorio.dev137436.app458906.AudioCache.action.LOAD_CACHE";

	public static final String ACTION_SET_ITEM = "com.mivorio.dev137436.app458906.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "com.mivorio.dev137436.app458906.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.mivorio.dev137436.app458906.AudioCache.action.DELETE";

	/**
	 * Actions this service broadcasts to the app, each with CATEGORY_DEFAULT added, so receivers
	 * must filter on that category too.
	 */
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev137436.app458906.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev137436.app458906.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev137436.app458906.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev137436.app458906.AudioCache.broadcast.STATUS_CHANGE";

	public static final String BROADCAST_DELETED = "com.mivorio.dev137436.app458906.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app458906.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev137436.app458906.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_SAVED = "com.mivorio.dev137436.app458906.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "com.mivorio.dev137436.app458906.AudioCache.broadcast.LOADED";

	/**
	 * Extra keys shared with the downloader, saver and loader services and with receivers of this
	 * service's broadcasts.
	 */
	public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev137436.app458906.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app458906.extra.FILENAME";
	public static final String EXTRA_FROM_URI = "com.mivorio.dev137436.app458906.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev137436.app458906.extra.TO_PATH";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev137436.app458906.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev137436.app458906.extra.AUTOPLAY";
	public static final String EXTRA_STATUS = "com.mivorio.dev137436.app458906.extra.STATUS";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app458906.extra.ERROR_MESSAGE";
	public static final String EXTRA_FILE = "com.mivorio.dev137436.app458906.extra.FILE";

	/**
	 * Used by onStartCommand when a save or load intent has no filename or an empty one.
	 */
	private static final String DEFAULT_FILENAME = "com.mivorio.dev137436.app458906_cache.dat";

	/**
	 * Set only when a load succeeds; onDestroy saves the map back to this file, and an empty value
	 * makes that save a no-op.
	 */
	String loadedFile = "";
	/**
	 * File to load once the current save has ended; the saver receiver starts that load after
	 * SAVED, CANCELLED or ERROR for the file being saved.
	 */
	String pendingLoadFile = "";

	/**
	 * Becomes null in onDestroy, which is why every delegating method checks it, and is replaced
	 * wholesale when a load succeeds.
	 */
	CacheStore cache = new AudioCacheMap();

	// the cache listener, if any
	private CacheListener listener;

	// receivers for broadcast events
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	// the path and saving status for the file that's saving
	private String savingFile;
	private boolean isSaving;

	// the path and loading status for the file that's loading
	private String loadingFile;
	private boolean isLoading;

	private final Handler handler = new Handler();

	/**
	 * The CacheStore methods below forward to the current map; after onDestroy they return empty
	 * or false defaults, or do nothing.
	 */
	@Override
	public final CacheItem getItem(String fromUri) {
		return cache != null ? cache.getItem(fromUri) : CacheItem.empty();

	}

	@Override
	public final String getCachePath() {
		return cache != null ? cache.getCachePath() : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setPriority(String uri, int priority) {
		if (cache != null)
			cache.setPriority(uri, priority);
	}

	@Override
	public final void setItem(String uri, int priority, Status status) {
		if (cache != null)
			cache.setItem(uri, priority, status);
	}

	@Override
	public final void setStatus(String uri, Status status) {
		if (cache != null)
			cache.setStatus(uri, status);
	}

	@Override
	public final void setPath(String uri, String path) {
		if (cache != null)
			cache.setPath(uri, path);
	}

	@Override
	public final void setComplete(String uri, boolean isComplete) {
		if (cache != null)
			cache.setComplete(uri, isComplete);
	}

	/**
	 * Returns true when the file is already cached or a download was handed to FileDownloader, and
	 * false for a null map, a null or empty URI, or no connectivity. With overwrite false, an
	 * entry marked downloaded whose file still exists is set READY and announced as
	 * ALREADY_IN_CACHE without any network use.
	 */
	public final boolean download(String fromUri, boolean overwrite,
			boolean autoplay) {
		boolean isRequested = false;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// An entry marked downloaded whose file is gone falls through here and is downloaded
			// again, just as with overwrite.
			if (!overwrite) { // only check if we're not re-downloading
				if (cache.isDownloaded(fromUri)) {
					String toPath = cache.getPath(fromUri);
					File downloadedFile = new File(toPath);
					if (downloadedFile.exists()) {
						cache.setStatus(fromUri, Status.READY); // sets to ready
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ALREADY_IN_CACHE);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
						broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
						broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
						sendBroadcast(broadcastIntent);
						isRequested = true;
						return isRequested;
					}
				}
			}
			// Without a connection nothing changes, not even the status, and the method returns
			// false.
			if (Connectivity.isConnected()) {
				cache.setStatus(fromUri, Status.QUEUED);
				// The cache directory must exist before the downloader writes into it; mkdirs does
				// nothing if it is already there.
				File dirs = new File(cache.getCachePath());
				dirs.mkdirs();
				// A new path is made and stored on every download, so a re-download may write to a
				// different file than the last one.
				String toPath = cache.createPath(fromUri);
				cache.setPath(fromUri, toPath);
				Intent downloadIntent = new Intent(this,
						FileDownloader.class);
				downloadIntent.putExtra(EXTRA_FROM_URI, fromUri);
				downloadIntent.putExtra(EXTRA_TO_PATH, cache.getPath(fromUri));
				downloadIntent.putExtra(
						"com.mivorio.dev137436.app458906.extra.ACCEPT_HEADER",
						"audio/*");
				downloadIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
				downloadIntent.putExtra(EXTRA_OVERWRITE, false);
				// Tells the downloader to accept audio types and refuse HTML, so a web page served
				// in place of the audio is treated as a failure.
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				downloadIntent.putStringArrayListExtra(
						"com.mivorio.dev137436.app458906.extra.UNACCEPTABLE_MIME_TYPES",
						unacceptable);
				startService(downloadIntent);
				isRequested = true;
			}
		}
		return isRequested;
	}

	/**
	 * Generic error broadcast with no message text, used when no specific message is available.
	 */
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILE,
				"");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Called for every status change the map reports; carries the status as its enum name, so
	 * receivers convert it back with Status.valueOf.
	 */
	final void broadcastStatus(String uri, Status status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_STATUS_CHANGE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public final boolean contains(String uri) {
		return cache != null ? cache.contains(uri) : false;
	}

	@Override
	public final boolean isDownloaded(String uri) {
		return cache != null ? cache.isDownloaded(uri) : false;
	}

	@Override
	public final Status getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : Status.NONE;
	}

	@Override
	public final String getPath(String uri) {
		return cache != null ? cache.getPath(uri) : "";
	}

	@Override
	public final String getTempPath(String uri) {
		return cache != null ? cache.getTempPath(uri) : "";
	}

	@Override
	public final String createPath(String uri) {
		return cache != null ? cache.createPath(uri) : "";
	}

	/**
	 * Ignores a request for the file already being saved, so repeated save intents start only one
	 * saver. The map is sent as a parcelable extra, so the cast requires it to be an
	 * AudioCacheMap. savingFile stays set until the saver receiver sees SAVED, CANCELLED or ERROR
	 * for that name.
	 */
	final void saveCache(String filename) {
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(savingFile)) { // don't save same file twice
			Intent saverIntent = new Intent(this, AudioCacheSaver.class);
			saverIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
			saverIntent.putExtra(EXTRA_FILENAME, filename);
			isSaving = true;
			savingFile = filename;
			startService(saverIntent);
		}
	}

	/**
	 * Same duplicate guard as saveCache, keyed on loadingFile. The loaded map arrives later
	 * through AudioCacheLoaderReceiver, so the current map stays in use until then.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0 && cache != null
				&& !filename.equals(loadingFile)) { // don't load same file twice
			Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
			loaderIntent.putExtra(EXTRA_FILENAME, filename);
			isLoading = true;
			loadingFile = filename;
			startService(loaderIntent);
			// A direct load of the pending file clears it so the saver receiver does not load it a
			// second time.
			if (filename.equals(pendingLoadFile))
				pendingLoadFile = "";
		}
	}

	/**
	 * Returns true once the request is accepted, which needs a map, a non-empty URI, connectivity
	 * and an entry marked downloaded. Deletion itself finishes later in the FileDeleter callback,
	 * so true does not mean the file is gone. With an empty stored path it still returns true and
	 * changes nothing.
	 */
	public final boolean deleteCachedFile(final String uri) {
		boolean canDelete = false;
		if (cache != null && uri != null && uri.length() > 0
				&& Connectivity.isConnected() && cache.isDownloaded(uri)) {
			canDelete = true;
			String path = cache.getPath(uri);
			if (path != null && path.length() > 0) {
				File cached = new File(path);
				if (cached.exists()) {
					// The callback runs after FileDeleter finishes. On success the entry is marked
					// incomplete and READY and DELETED is broadcast. On failure an ERROR broadcast
					// carries a message built from the path, and the entry keeps its downloaded
					// state.
					FileDeleter fd = new FileDeleter(
							new FileDeleter.DeleteCallback() {
								@Override
								public void onDeleted(boolean isDeleted) {
									if (isDeleted) {
										setComplete(uri, false); // sets it to not completely downloaded
										setStatus(uri, Status.READY); // sets to ready
										Intent deletedIntent = new Intent();
										deletedIntent
												.setAction(BROADCAST_DELETED);
										deletedIntent
												.addCategory(Intent.CATEGORY_DEFAULT);
										deletedIntent.putExtra(EXTRA_FROM_URI,
												uri);
										deletedIntent.putExtra(EXTRA_TO_PATH,
												path);
										sendBroadcast(deletedIntent);
									} else {
										Intent errorIntent = new Intent();
										errorIntent.setAction(BROADCAST_ERROR);
										errorIntent
												.addCategory(Intent.CATEGORY_DEFAULT);
										String msg = AudioCacheService.this
												.getString(R.string.unable_to_delete_file,
														path);
										errorIntent.putExtra(
												EXTRA_ERROR_MESSAGE, msg);
										errorIntent.putExtra(
												EXTRA_FILE,
												uri);
										sendBroadcast(errorIntent);
									}
								}
							});
					fd.execute(path);
				} else { // not really on the file system, but still say it's deleted
					cache.setComplete(uri, false); // sets it to not completely downloaded
					cache.setStatus(uri, Status.READY); // sets to ready
				}
			}
		}
		return canDelete;
	}

	/**
	 * Used by both the saver and loader receivers, so the filename extra is the cache file whose
	 * save or load was cancelled.
	 */
	final void broadcastCancelled(String file) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_CANCELLED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Binders get a LocalBinder that hands back this instance, so bound callers use the CacheStore
	 * methods directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<AudioCacheService>(this);
	}

	/**
	 * On Tiramisu and later the receiver is registered as not exported, so only broadcasts from
	 * within the app reach it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Creates a fresh map when there is none or it is the shared EMPTY instance, so later setters
	 * never write into EMPTY. The null checks on each receiver keep a second onCreate on the same
	 * object from registering twice.
	 */
	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// Status changes go out both as a STATUS_CHANGE broadcast and to the bound listener, if
		// one is set.
		cache.setListener(new CacheListener() {
			@Override
			public void onStatusChanged(String uri, Status status) {
				broadcastStatus(uri, status);
				if (listener != null)
					listener.onStatusChanged(uri, status);
			}
		});
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter(
					"com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev137436.app458906.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver == null) {
			IntentFilter saverFilter = new IntentFilter(
					"com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			// Registering the saver and loader receivers also clears the in-flight names, so the
			// duplicate guards in saveCache and loadCache start open.
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				isSaving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter(
					"com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				isLoading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * Receivers are unregistered before the final save, so that save's SAVED broadcast is no
	 * longer handled here.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			isSaving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			isLoading = false;
			loadingFile = "";
		}
		// Clearing savingFile just above means this save is never skipped as a duplicate; it still
		// does nothing if no load ever succeeded, because loadedFile is then empty.
		saveCache(loadedFile);
		if (cache != null)
			cache.setListener(null);
		// After this the CacheStore methods return defaults until the service is created again.
		cache = null;
	}

	/**
	 * Returning true makes the system call onRebind rather than onBind when clients bind again
	 * later.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Routes each start intent by its action; unknown actions are ignored. Every branch only
	 * starts work, and results arrive later as broadcasts.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			// nothing right now
		} else {
			if (action.equals(ACTION_SAVE_CACHE)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing or empty filename falls back to the default file, so plain save and
				// load intents share one cache file.
				if (filename == null || filename.length() == 0) // use default
					filename = DEFAULT_FILENAME;
				saveCache(filename);
			} else {
				if (action.equals(ACTION_LOAD_CACHE)) {
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					if (filename == null || filename.length() == 0) // use default
						filename = DEFAULT_FILENAME;
					loadCache(filename);
				} else {
					if (action.equals(ACTION_SET_ITEM)) {
						// nothing to do
					} else {
						if (action.equals(ACTION_DOWNLOAD)) {
							String fromUri = intent
									.getStringExtra(EXTRA_FROM_URI);
							boolean overwrite = intent.getBooleanExtra(
									EXTRA_OVERWRITE, false);
							boolean autoplay = intent.getBooleanExtra(
									EXTRA_AUTOPLAY, false);
							download(fromUri, overwrite, autoplay);
						} else {
							if (action.equals(ACTION_DELETE)) {
								String fromUri = intent
										.getStringExtra(EXTRA_FROM_URI);
								deleteCachedFile(fromUri);
							}
						}
					}
				}
			}
		}

		// NOT_STICKY means the system does not restart the service after killing it unless start
		// intents are still pending.
		return START_NOT_STICKY; 
	}

	/**
	 * Turns FileDownloader broadcasts into status updates and this service's own broadcasts. Only
	 * URIs in the current map are acted on, which drops downloads started for another map or
	 * before a load replaced it.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// DOWNLOADING is tested on its own, outside the chain below; an action matches at most
			// one branch either way.
			if ("com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& cache.contains(fromUri)) { // only intended recipients
					String toPath = intent.getStringExtra(EXTRA_TO_PATH);
					cache.setStatus(fromUri, Status.DOWNLOADING);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_DOWNLOADING);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
					broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
					sendBroadcast(broadcastIntent);
				}
			}

			// Completion is recorded before the status change, so a listener that sees DOWNLOADED
			// already finds the entry marked complete. The autoplay flag set in download comes
			// back through the downloader and is passed on.
			if ("com.mivorio.dev137436.app458906.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0
						&& cache.contains(fromUri)) { // only intended recipients
					String toPath = intent.getStringExtra(EXTRA_TO_PATH);
					cache.setComplete(fromUri, true);
					cache.setStatus(fromUri, Status.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY,
							false);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_DOWNLOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
					broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
					broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
					sendBroadcast(broadcastIntent);
				}
			} else {
				if ("com.mivorio.dev137436.app458906.FileDownloader.broadcast.CANCELLED".equals(action)) {
					String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
					if (fromUri != null && fromUri.length() > 0
							&& cache.contains(fromUri)) { // only intended recipients
						cache.setStatus(fromUri, Status.CANCELLED);
					}
				} else {
					// The entry is set to ERROR before any broadcast. The downloader's message is
					// forwarded in the EXTRA_FILE extra when present; otherwise the generic error
					// broadcast is sent.
					if ("com.mivorio.dev137436.app458906.FileDownloader.broadcast.ERROR".equals(action)) {
						String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
						if (fromUri != null && fromUri.length() > 0
								&& cache.contains(fromUri)) { // only intended recipients
							cache.setStatus(fromUri, Status.ERROR);
							String message = intent
									.getStringExtra(EXTRA_ERROR_MESSAGE);
							if (message != null && message.length() > 0) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_ERROR);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(EXTRA_FILE, message);
								sendBroadcast(broadcastIntent);
							} else {
								broadcastError();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles saver results only for the file in savingFile. SAVED, CANCELLED and ERROR each send
	 * their broadcast, clear the in-flight save, and then start any pending load, so a queued load
	 * runs after the save ends.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A SAVED broadcast for any other file name is ignored, leaving the current save
			// marked in flight.
			if ("com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String file = intent.getStringExtra(EXTRA_FILENAME);
				if (file != null && file.equals(savingFile)) { // only intended recipient
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, file);
					sendBroadcast(broadcastIntent);
					isSaving = false;
					savingFile = "";
					// see if anything pending to load
					if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
						loadCache(pendingLoadFile);
						pendingLoadFile = "";
					}
				}
			} else {
				if ("com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
					String file = intent.getStringExtra(EXTRA_FILENAME);
					if (file != null && file.equals(savingFile)) { // only intended recipient
						broadcastCancelled(file);
						isSaving = false;
						savingFile = "";
						// see if anything pending to load
						if (pendingLoadFile != null
								&& pendingLoadFile.length() > 0) {
							loadCache(pendingLoadFile);
							pendingLoadFile = "";
						}
					}
				} else {
					if ("com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.ERROR".equals(action)) {
						String file = intent.getStringExtra(EXTRA_FILENAME);
						if (file != null && file.equals(savingFile)) { // only intended recipient
							broadcastError();
							isSaving = false;
							savingFile = "";
							// see if anything pending to load
							if (pendingLoadFile != null
									&& pendingLoadFile.length() > 0) {
								loadCache(pendingLoadFile);
								pendingLoadFile = "";
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles loader results only for the file in loadingFile. Only LOADED changes the map;
	 * CANCELLED and ERROR keep the current one.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename != null && filename.equals(loadingFile)) { // only intended recipient
					loadedFile = filename;
					// The whole map is replaced by the one from the broadcast, and any entries or
					// listener on the old map are dropped.
					cache = (AudioCacheMap) intent // sets entire cache map
							.getParcelableExtra(EXTRA_AUDIO_CACHE);
					if (filename.equals(pendingLoadFile))
						pendingLoadFile = "";
					// The new map comes without the listener set in onCreate, so it is attached
					// again here; without it status changes would stop reaching broadcasts and the
					// bound listener.
					cache.setListener(new CacheListener() {
						@Override
						public void onStatusChanged(String uri, Status status) {
							broadcastStatus(uri, status);
							if (listener != null)
								listener.onStatusChanged(uri, status);
						}
					});
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
					isLoading = false;
					loadingFile = "";
				}
			} else {
				if ("com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					if (filename != null && filename.equals(loadingFile)) { // only intended recipient
						broadcastCancelled(filename);
						isLoading = false;
						loadingFile = "";
					}
				} else {
					if ("com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.ERROR".equals(action)) {
						String filename = intent.getStringExtra(EXTRA_FILENAME);
						if (filename != null && filename.equals(loadingFile)) { // only intended recipient
							broadcastError();
							isLoading = false;
							loadingFile = "";
						}
					}
				}
			}
		}
	}

}
