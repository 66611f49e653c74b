package com.mivorio.dev137436.app458906;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to clients of a local service. It holds the service weakly, so a client that
 * keeps the binder does not keep a destroyed service alive.
 */
public class LocalBinder<T> extends Binder {
	/**
	 * get() returns null once the service has been collected, so callers must check it.
	 */
	public final WeakReference<T> service;

	public LocalBinder(T service) {
		this.service = new WeakReference<T>(service);
	}
}
