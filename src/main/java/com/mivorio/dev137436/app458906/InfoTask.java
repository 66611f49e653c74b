package com.mivorio.dev137436.app458906;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The common type of the track info tasks (ShoutcastInfoTask, UrlInfoTask, AssetInfoTask), so
 * that Radio92167 keeps the running one in one field and can cancel it.
 */
public abstract class InfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	/**
	 * Reads title, artist, album and year (in that order) from a retriever whose source is set;
	 * a value the file does not hold is null.
	 */
	static String[] readMetadata(MediaMetadataRetriever retriever) {
		// Callers rely on this fixed order: 0 title, 1 artist, 2 album, 3 year.
		return new String[] {
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
		};
	}

	/**
	 * The retriever is not used again after this.
	 */
	static void release(MediaMetadataRetriever retriever) {
		try {
			// Newer SDKs declare IOException on release(); it is swallowed because nothing can be
			// done with the retriever after a failed release.
			retriever.release();
		} catch (IOException error) {
			// Nothing left to free
		}
	}
}
