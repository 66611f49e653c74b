package com.mivorio.dev137436.app458906;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the metadata of an asset track (the descriptor execute is given, which this task closes)
 * off the main thread and answers the listener.
 */
public class AssetInfoTask extends InfoTask<AssetFileDescriptor, String[]> {
	private final MetadataListener listener;

	AssetInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected String[] doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Try-with-resources closes the descriptor whether or not reading succeeds, so the caller
		// must not use it after execute.
		try (AssetFileDescriptor file = files[0]) {
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return readMetadata(retriever);
		} catch (IOException | RuntimeException error) {
			// The asset could not be read: no metadata
			return new String[4];
		} finally {
			// Runs on every path. A failed read yields four nulls, so onPostExecute can always
			// read indices 0 to 3.
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(String[] metadata) {
		// Files hold no description, so the listener uses the item's own
		listener.onMetadata(metadata[0], metadata[1], metadata[2], metadata[3], null);
	}
}
