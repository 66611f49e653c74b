// Stand-in for the Android support library's ActivityCompat: only the members this app calls.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	private ActivityCompat() {
	}

	/**
	 * Whether the app should explain why it needs the permission before asking for it.
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	/**
	 * Asks the user for the permissions; the answer arrives in the activity's
	 * onRequestPermissionsResult with the same request code.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Calls the API 23 method directly; the library's version also handles older levels.
		activity.requestPermissions(permissions, requestCode);
	}
}
