package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app's launcher activity under Robolectric as the
 * host, does the host's part (binding and running the services the app asks for) and prints what
 * the screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		// The class named in the package's launch intent, so this always follows whatever the
		// manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the services that the activity bound or started during setup before the screen is
		// printed.
		host.settle();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so none of its children print.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = null;
		// A text view prints its text. A clickable view with an id prints the id's entry name,
		// e.g. "[play]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line = ((TextView) view).getText().toString();
		else if (view.isClickable() && view.getId() != View.NO_ID)
			line = "[" + view.getResources().getResourceEntryName(view.getId()) + "]";
		if (line != null)
			System.out.println(indent + line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), line != null ? indent + "  " : indent);
	}
}
