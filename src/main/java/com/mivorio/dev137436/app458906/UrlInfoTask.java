package com.mivorio.dev137436.app458906;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the metadata of the track at a URL (the one execute is given) off the main thread and
 * answers the listener.
 */
public class UrlInfoTask extends InfoTask<String, String[]> {
	private final MetadataListener listener;

	UrlInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected String[] doInBackground(String... urls) {
		// Uses urls[0] alone. With no URL, the index error is a RuntimeException and ends in the
		// no-metadata answer below.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return readMetadata(retriever);
		} catch (RuntimeException error) {
			// The source could not be opened or read: no metadata
			return new String[4];
		} finally {
			// Runs on success and on failure alike.
			release(retriever);
		}
	}

	/**
	 * On failure all four values are null.
	 */
	@Override
	protected void onPostExecute(String[] metadata) {
		// Files hold no description, so the listener uses the item's own
		listener.onMetadata(metadata[0], metadata[1], metadata[2], metadata[3], null);
	}
}
