package com.mivorio.dev137436.app458906;

/**
 * Answered on the main thread by UrlInfoTask and AssetInfoTask with a track's file metadata.
 * Values the file does not hold are null; when the file cannot be read, all are null.
 */
public interface MetadataListener {
	/**
	 * Any of the five may be null, so each must be checked before it is shown.
	 */
	void onMetadata(String title, String artist, String album, String year, String description);
}
