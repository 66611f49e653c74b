package com.mivorio.dev137436.app458906;

import com.mivorio.dev137436.app458906.CacheItem.Status;

/** Told when the status of a cached URI changes. */
public interface CacheListener {
	/**
	 * uri is the source URI the item is kept under; status is its new status.
	 */
	void onStatusChanged(String uri, Status status);
}
