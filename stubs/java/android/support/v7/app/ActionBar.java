// Stand-in for the Android support library's ActionBar: only the members this app calls.
package android.support.v7.app;

/**
 * Wraps the activity's framework action bar (a toolbar's or the window's).
 */
public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void show() {
		bar.show();
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	/** Shows or hides the app icon (home) in the bar. */
	public void setDisplayShowHomeEnabled(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
	}

	/** Shows or hides the Up arrow. */
	public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Makes the home/Up button clickable; a tap reaches onOptionsItemSelected as android.R.id.home. */
	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setTitle(int resId) {
		bar.setTitle(resId);
	}
}
