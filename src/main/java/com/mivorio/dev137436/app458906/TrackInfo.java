package com.mivorio.dev137436.app458906;

/**
 * A Shoutcast station's state as its /7.html page tells it:
 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
public class TrackInfo {
	/**
	 * Zero counts and an empty title. empty() always returns this one object, so callers can test
	 * for it with ==.
	 */
	private static final TrackInfo EMPTY = new TrackInfo(0, 0, 0, 0, 0, 0, "");

	final int currentListeners;
	/** 1 when the station is online (a source is connected), 0 when not. */
	final int status;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	/** In kbps. */
	final int bitrate;
	final String songTitle;

	/**
	 * Stores the values as given, with no range checks. An offline station is status 0.
	 */
	TrackInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one instance meaning "no station info"; callers compare with it by identity.
	 */
	static TrackInfo empty() {
		return EMPTY;
	}

	/**
	 * Empty for the shared empty() instance.
	 */
	String getSongTitle() {
		return songTitle;
	}
}
