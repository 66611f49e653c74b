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
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return readMetadata(retriever);
		} catch (RuntimeException error) {
			// The asset could not be read: no metadata
			error.printStackTrace();
			return new String[4];
		} finally {
			release(retriever);
			try {
				file.close();
			} catch (IOException error) {
				error.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String[] metadata) {
		// Files hold no description, so the listener uses the item's own
		listener.onMetadata(metadata[0], metadata[1], metadata[2], metadata[3], null);
	}
}
