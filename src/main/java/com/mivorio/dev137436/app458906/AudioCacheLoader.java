package com.mivorio.dev137436.app458906;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import android.util.AtomicFile;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the app-private file EXTRA_FILENAME and
 * answers with a LOADED broadcast carrying the file name and the map (EXTRA_AUDIO_CACHE), or with
 * ERROR carrying the file name. A file never saved loads as an empty cache, so the service then
 * has a file to save its cache back to.
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST_LOADED = "com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.LOADED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev137436.app458906.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache;
		// The FileNotFoundException catch must come before the IOException one because it is a
		// subclass. Otherwise a missing file would send ERROR instead of an empty cache.
		try {
			// AtomicFile reads the last completely written version and ignores a write that was
			// cut off.
			byte[] data = new AtomicFile(getFileStreamPath(filename)).readFully();
			Parcel parcel = Parcel.obtain();
			try {
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the position at the end, so it must go back to 0 before the
				// map is read.
				parcel.setDataPosition(0);
				cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
			} finally {
				// In finally, so the pooled parcel is returned even when parsing throws.
				parcel.recycle();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, filename, null);
			return;
		}
		broadcast(BROADCAST_LOADED, filename, cache);
	}

	private void broadcast(String action, String filename, AudioCacheMap cache) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		// On ERROR the cache is null and the extra carries null.
		broadcastIntent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
		sendBroadcast(broadcastIntent);
	}
}
