package com.mivorio.dev137436.app458906;

/**
 * One entry of the audio cache: where the file for a URI is kept, whether it is fully downloaded,
 * its status, priority and the playback position to resume from.
 */
public class CacheItem {
	public enum Status {
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	/**
	 * True only once the file for the URI has been downloaded completely.
	 */
	public boolean complete;
	public Status status = Status.NONE;
	/**
	 * Starts empty rather than null.
	 */
	public String path = "";
	public int priority;
	/**
	 * Resume position in milliseconds; 0 until one is recorded.
	 */
	public int position;

	/** An item for a URI the cache does not hold. */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
