package com.mivorio.dev137436.app458906;

/**
 * How a selected file is played; the names are the values of the DEFAULT_PLAY_MODE list
 * preference.
 */
public enum PlayMode {
	/** Play straight from the network. */
	STREAM,
	/** Download into the cache and play once it is there. */
	DOWNLOAD_AND_PLAY,
	/** Download into the cache without playing. */
	DOWNLOAD_ONLY
}
