// Stand-in for the Android support library's MenuItemCompat: only the members this app calls.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

	private MenuItemCompat() {
	}

	/**
	 * Shows the given view in place of the item; null restores the item's own look.
	 */
	public static MenuItem setActionView(MenuItem item, View view) {
		return item.setActionView(view);
	}

	/**
	 * Shows the view inflated from the layout resource in place of the item.
	 */
	public static MenuItem setActionView(MenuItem item, int resId) {
		return item.setActionView(resId);
	}
}
