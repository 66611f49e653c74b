// Stand-in for the Android support library's color resource helper, which this app names
// "c.a.b": only the member this app calls.
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;

public final class b {

	private b() {
	}

	/**
	 * The color list of a color or color-selector resource, resolved against the context's theme.
	 */
	public static ColorStateList a(Context context, int resId) {
		return context.getColorStateList(resId);
	}
}
