package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content, makes the layout's toolbar (R.id.toolbar) the
 * action bar, and takes Up (the toolbar's home button) to the screen's parent.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Finds a screen's parent: the first class named in its getParentClassNamesArray() that exists
	 * and is not the screen's own class.
	 */
	public static class ParentChecker {

		/**
		 * Whether the activity has a parent that Up can go to. style names the style of the parent
		 * menu (for example "material"); every style reaches the parent the same way.
		 */
		public boolean isReachable(Activity activity, String style) {
			return getParentClassName(activity) != null;
		}

		/**
		 * The class name of the parent of the activity (a MivorioActivity), or null when it has none.
		 */
		static String getParentClassName(Activity activity) {
			// The activity must be a MivorioActivity, or the cast throws ClassCastException.
			String[] classNames = ((MivorioActivity) activity).getParentClassNamesArray();
			String ownName = activity.getClass().getName();
			for (String className : classNames) {
				// A screen naming itself is skipped so Up never starts the same screen again.
				if (className.equals(ownName))
					continue;
				try {
					// initialize false only checks that the class exists, without running its
					// static initializers.
					Class.forName(className, false, activity.getClassLoader());
					return className;
				} catch (ClassNotFoundException e) {
					// Not part of this app: try the next one
				}
			}
			return null;
		}
	}

	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// When the toolbar is disabled, toolbar stays null and onPostCreate makes no swatch call.
		if (isToolbarEnabled()) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// Not null here, because setSupportActionBar has just been given a toolbar.
			ActionBar ab = getSupportActionBar();
			// The Up arrow shows only when there is a parent to go to
			boolean parentReachable = isParentReachable();
			ab.setDisplayHomeAsUpEnabled(parentReachable);
			ab.setHomeButtonEnabled(parentReachable);
		}
	}

	/**
	 * Once the subclass has built its views, hands it the toolbar's colour (-1 when the toolbar
	 * has no plain colour) and -1 for the action tint (the toolbar theme's own).
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Null when isToolbarEnabled() returned false.
		if (toolbar != null) {
			Drawable background = toolbar.getBackground();
			int swatchColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : -1;
			onToolbarSwatchReady(swatchColor, -1);
		}
	}

	/**
	 * Sets the screen's title, shown in the toolbar.
	 */
	protected void setToolbarTitle(int titleId) {
		// Sets both the activity's title and the action bar's title.
		setTitle(titleId);
		getSupportActionBar().setTitle(titleId);
	}

	/**
	 * Called with the toolbar's colour (swatchColor) and the colour for its icons (actionTint),
	 * -1 when either is unknown.
	 */
	protected void onToolbarSwatchReady(int swatchColor, int actionTint) {
	}

	/**
	 * Finishes an options menu the subclass has inflated with inflater: adds the Preferences item.
	 * The one caller passes tintIcons false, so the icons keep their own colours.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean tintIcons) {
		// Added after the items the subclass inflated, so Preferences comes last among items of
		// the same order.
		menu.add(Menu.NONE, R.id.preferences, Menu.NONE, R.string.options_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled before Up, so Preferences works the same on every screen.
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		}
		// isParentReachable() is asked again, so Up falls through to the superclass when the
		// screen reports no parent.
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			String parentClassName = ParentChecker.getParentClassName(this);
			if (parentClassName != null) {
				// Back to the parent's existing instance when it is in the task
				Intent intent = new Intent();
				intent.setClassName(this, parentClassName);
				// CLEAR_TOP finishes the screens above the parent's instance, and SINGLE_TOP hands
				// it the intent instead of creating a new one; a parent not in the task is started
				// fresh.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finished so this screen is not left behind the parent.
				finish();
				return true;
			}
		}
		// Other items, and Up when there is no parent, go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/** Sets the screen's layout. */
	protected abstract void setContentView();

	/** Whether the layout's toolbar is made the action bar. */
	protected abstract boolean isToolbarEnabled();

	/** Whether the screen colours the window itself. */
	protected abstract boolean getHandleCustomWindowColor();

	/** The kind of screen, as analytics name it. */
	protected abstract String getActivityTypeForAnalytics();

	/** The class names of the screens that can be this one's parent. */
	public abstract String[] getParentClassNamesArray();

	/** Whether the screen shows the detail of an item from its parent. */
	protected abstract boolean isDetailActivity();

	/** Whether Up can go to a parent screen. */
	protected abstract boolean isParentReachable();
}
