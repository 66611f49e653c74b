package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state for callers that hold no Context. */
public final class Connectivity {
	private Connectivity() {
	}

	/** True when the device has a connected network. */
	public static boolean isConnected() {
		// getSystemService is called on whatever getContext() returns.
		ConnectivityManager manager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** The running application, found through the framework's ActivityThread; null if none. */
	static Context getContext() {
		try {
			// Any failure to find or call currentApplication by reflection gives null instead of
			// an exception.
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
