// Stand-in for the Android support library's ContextCompat: only the members this app calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	private ContextCompat() {
	}

	/**
	 * PackageManager.PERMISSION_GRANTED when this process holds the permission, otherwise
	 * PackageManager.PERMISSION_DENIED.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
