package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads values from the current theme.
 */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	/**
	 * The resource id a theme attribute refers to (for example the toolbar theme), or 0 when the
	 * theme does not set it.
	 */
	public static int resolveResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		// With true, references are followed, so an attribute pointing at a style gives that
		// style's id.
		if (context.getTheme().resolveAttribute(attr, value, true))
			return value.resourceId;
		// 0 is never a valid resource id, so callers can test for it.
		return 0;
	}

	/**
	 * The context with the theme themeResId laid over its own theme.
	 */
	public static Context wrapTheme(Context context, int themeResId) {
		return new ContextThemeWrapper(context, themeResId);
	}

	/**
	 * The colour the theme gives icons (android:colorControlNormal), or its primary text colour
	 * when that is not set.
	 */
	public static int getIconColor(Context context) {
		// Falls to 0, a transparent colour, when the theme sets neither attribute.
		return getColor(context, android.R.attr.colorControlNormal,
				getColor(context, android.R.attr.textColorPrimary, 0));
	}

	/**
	 * The colour the theme gives activated controls (android:colorControlActivated), or
	 * defaultColor when that is not set.
	 */
	public static int getTintColor(Context context, int defaultColor) {
		return getColor(context, android.R.attr.colorControlActivated, defaultColor);
	}

	/**
	 * The colour a theme attribute gives (the default colour of a colour state list), or
	 * defaultColor when the theme does not set it.
	 */
	private static int getColor(Context context, int attr, int defaultColor) {
		// Read from the context's theme alone, with no style or attribute set of its own.
		TypedArray array = context.obtainStyledAttributes(new int[]{ attr });
		try {
			return array.getColor(0, defaultColor);
		} finally {
			// TypedArrays are pooled and must be recycled after use.
			array.recycle();
		}
	}

	/**
	 * The theme of the activity as its manifest declares it, else the application's theme.
	 */
	public static int getThemeResId(Activity activity) {
		try {
			// getThemeResource already falls back to the application's theme. The catch covers an
			// activity missing from the manifest.
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return activity.getApplicationInfo().theme;
		}
	}
}
