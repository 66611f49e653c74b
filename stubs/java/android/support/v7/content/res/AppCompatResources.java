// Stand-in for the Android support library's AppCompatResources: only the member this app calls.
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;

public final class AppCompatResources {

	private AppCompatResources() {
	}

	/**
	 * The color list of a color or color-selector resource, resolved against the context's theme.
	 */
	public static ColorStateList getColorStateList(Context context, int resId) {
		// Needs API 23; the library also resolves themed colors below it.
		return context.getColorStateList(resId);
	}
}
