// Stand-in for the Android support library's AppCompatActivity: only the members this app calls.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * An activity built on the framework Activity: fragments are the framework's, and the action bar
 * is the framework's one (a toolbar set with setSupportActionBar or the window's own).
 */
public class AppCompatActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		// Framework fragments here; the library returns its own FragmentManager for support
		// fragments.
		return getFragmentManager();
	}

	/**
	 * Makes the toolbar this activity's action bar. The window must not have its own action bar
	 * (a NoActionBar theme), as the framework requires.
	 */
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/**
	 * The activity's action bar, or null when it has none.
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar != null ? new ActionBar(bar) : null;
	}

	/**
	 * The object to keep across a configuration change; null keeps nothing.
	 */
	public Object onRetainCustomNonConfigurationInstance() {
		return null;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return onRetainCustomNonConfigurationInstance();
	}
}
