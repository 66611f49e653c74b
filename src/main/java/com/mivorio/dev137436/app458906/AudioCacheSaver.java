package com.mivorio.dev137436.app458906;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import android.util.AtomicFile;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in EXTRA_AUDIO_CACHE, parcelled, to the app-private file
 * EXTRA_FILENAME, and answers with a SAVED or ERROR broadcast carrying the file name.
 * The file is replaced only when the whole map was written.
 */
public class AudioCacheSaver extends IntentService {
	private static final String BROADCAST_SAVED = "com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev137436.app458906.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// The map extra is required; the parcel is written from it without a null check.
		AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		AtomicFile file = new AtomicFile(getFileStreamPath(filename));
		Parcel parcel = Parcel.obtain();
		FileOutputStream out = null;
		try {
			// The map is marshalled before startWrite, so the file is opened only once the bytes
			// exist.
			cache.writeToParcel(parcel, 0);
			out = file.startWrite();
			out.write(parcel.marshall());
			// finishWrite replaces the file. Until then the previous contents stay in place.
			file.finishWrite(out);
			broadcast(BROADCAST_SAVED, filename);
		} catch (IOException e) {
			// out is null when startWrite itself failed, and then there is no write to discard.
			// failWrite drops the partial file and keeps the old one.
			if (out != null)
				file.failWrite(out);
			broadcast(BROADCAST_ERROR, filename);
		} finally {
			// Recycled on every path, success or error.
			parcel.recycle();
		}
	}

	private void broadcast(String action, String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcastIntent);
	}
}
