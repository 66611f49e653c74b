package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names the app's screens, which R.array.activity_000_classes lists by class name.
 */
public final class SourceInfo {

	private SourceInfo() {
	}

	/**
	 * The position of the activity's class in R.array.activity_000_classes, or -1 when it is not
	 * listed.
	 */
	public static int getSourceIndex(Activity activity) {
		// Matched by full runtime class name, so a subclass that is not listed gives -1.
		String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		String className = activity.getClass().getName();
		for (int i = 0; i < classNames.length; ++i) {
			if (className.equals(classNames[i]))
				return i;
		}
		return -1;
	}

	/**
	 * The label of the screen at index in R.array.activity_000_classes, or the app's name when the
	 * index lists none or the screen is not declared.
	 */
	public static String getSourceTitle(Context context, int index) {
		PackageManager packageManager = context.getPackageManager();
		String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		// Also rejects the -1 from getSourceIndex.
		if (index >= 0 && index < classNames.length) {
			try {
				// The activity's own label, or the application's when the activity sets none.
				return packageManager.getActivityInfo(new ComponentName(context, classNames[index]), 0)
						.loadLabel(packageManager).toString();
			} catch (PackageManager.NameNotFoundException e) {
				// Not declared in the manifest: the app's name follows
			}
		}
		return context.getApplicationInfo().loadLabel(packageManager).toString();
	}
}
