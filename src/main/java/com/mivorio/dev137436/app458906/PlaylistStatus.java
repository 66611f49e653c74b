package com.mivorio.dev137436.app458906;

/**
 * What Radio92167_PlaylistManager last did; its name is kept in the manager's shared preferences
 * and sent with its broadcasts.
 */
public enum PlaylistStatus {
	/**
	 * Stored and broadcast by name, so renaming a constant changes what readers of earlier saves
	 * and broadcasts see.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
