package com.mivorio.dev137436.app458906;

import com.mivorio.dev137436.app458906.CacheItem.Status;

/**
 * The audio cache: a CacheItem for each source URI. The setters add an item for a URI not held
 * yet.
 */
public interface CacheStore {
	CacheItem getItem(String fromUri);

	/** The directory downloaded files are written to. */
	String getCachePath();

	void setListener(CacheListener listener);

	void setPriority(String uri, int priority);

	/**
	 * Sets priority and status in one call, adding the item when the URI is not held yet.
	 */
	void setItem(String uri, int priority, Status status);

	void setStatus(String uri, Status status);

	void setPath(String uri, String path);

	void setComplete(String uri, boolean isComplete);

	boolean contains(String uri);

	/** True when the item's file was downloaded completely. */
	boolean isDownloaded(String uri);

	Status getStatus(String uri);

	/** The file path recorded for the URI, or "" when none. */
	String getPath(String uri);

	/** A path beside the URI's file, for a file being written. */
	String getTempPath(String uri);

	/** The path in the cache directory that a download of the URI is written to. */
	String createPath(String uri);

	/** Records the position (ms) to resume the URI's playback from, if the cache holds it. */
	default void setPlaybackPosition(String uri, int position) {
		// Checked first, so a position for a URI the cache does not hold adds no item, unlike the
		// setters.
		if (contains(uri))
			getItem(uri).position = position;
	}
}
