// Stand-in for the Android support library's ActionBar: only the members this app calls, under
// the short names the app uses.
package android.support.v7.app;

/**
 * Wraps the activity's framework action bar (a toolbar's or the window's).
 */
public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** Shows the bar. */
	public void a() {
		bar.show();
	}

	/** Shows the title in the bar. */
	public void b() {
		bar.setDisplayShowTitleEnabled(true);
	}

	/** Shows or hides the app icon (home) in the bar. */
	public void c(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
	}

	/** Shows or hides the Up arrow. */
	public void a(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Makes the home/Up button clickable; a tap reaches onOptionsItemSelected as android.R.id.home. */
	public void b(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	/** Sets the title from a string resource. */
	public void a(int resId) {
		bar.setTitle(resId);
	}
}
