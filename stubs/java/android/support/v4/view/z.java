// Stand-in for the Android support library's view helper that this app names "z": only the member
// this app calls.
package android.support.v4.view;

import android.view.View;

public class z {

	private z() {
	}

	/**
	 * Redraws the view on the next animation frame.
	 */
	public static void c(View view) {
		view.postInvalidateOnAnimation();
	}
}
