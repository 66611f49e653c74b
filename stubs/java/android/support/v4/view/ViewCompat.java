// Stand-in for the Android support library's ViewCompat: only the members this app calls.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

	/** Nested scrolling along the vertical axis, as the framework numbers it. */
	public static final int SCROLL_AXIS_VERTICAL = View.SCROLL_AXIS_VERTICAL;

	private ViewCompat() {
	}

	/**
	 * Redraws the view on the next animation frame.
	 */
	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}
}
