// Stand-in for the Android support library's MotionEventCompat: only the members this app calls.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

	private MotionEventCompat() {
	}

	/**
	 * The event's action without the pointer index bits.
	 */
	public static int getActionMasked(MotionEvent event) {
		return event.getActionMasked();
	}
}
