package com.mivorio.dev137436.app458906;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files on a background thread, then tells the callback on the main thread whether every
 * file was deleted.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean> {
	public interface DeleteCallback {
		void onDeleted(boolean isDeleted);
	}

	private final DeleteCallback callback;

	public FileDeleter(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		// Keeps going after a failed delete so every path is tried; one failure makes the result
		// false.
		for (String path : paths) {
			if (!new File(path).delete())
				deleted = false;
		}
		// No paths at all gives true.
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		// onPostExecute runs on the main thread, so the callback may touch views.
		callback.onDeleted(deleted);
	}
}
