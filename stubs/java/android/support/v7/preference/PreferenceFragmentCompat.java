// Stand-in for the Android support library's PreferenceFragmentCompat: only the members this app
// calls.
package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A framework fragment showing a preference screen as a scrolling column of rows. In onCreate it
 * makes the preference manager and calls the subclass's onCreatePreferences, which installs the
 * screen inflated from preferencesResId (the app's res/xml/preferences.xml).
 */
public abstract class PreferenceFragmentCompat extends Fragment {

	/** Message of handler that shows the installed screen. */
	private static final int MSG_BIND_PREFERENCES = 1;

	/** The preference manager, made in onCreate. */
	protected PreferenceManager preferenceManager;
	/** Whether a screen has been installed to show. */
	protected boolean havePrefs;
	/** Whether the view exists, so an installed screen is shown through handler. */
	protected boolean initDone;
	/** The XML resource of the preference screen. */
	protected int preferencesResId;
	/** Shows the installed screen on message 1. */
	protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_BIND_PREFERENCES) {
				bindPreferences();
				return true;
			}
			return false;
		}
	});

	/** The column of preference rows, while the view exists. */
	private LinearLayout list;

	/**
	 * Installs the preference screen in preferenceManager; called from onCreate.
	 */
	public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

	/**
	 * The preference of the installed screen with the key, or null.
	 */
	public Preference findPreference(CharSequence key) {
		return preferenceManager.preferenceScreen.findPreference(key);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceManager = new PreferenceManager(getActivity());
		// The subclass names no resource: the app's screen is res/xml/preferences.xml.
		preferencesResId = getResources().getIdentifier("preferences", "xml", getActivity().getPackageName());
		// rootKey is always null here; the library passes the root key from the fragment's
		// arguments when one is set.
		onCreatePreferences(savedInstanceState, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain ScrollView column, where the library shows a RecyclerView.
		ScrollView scrollView = new ScrollView(getActivity());
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (havePrefs) {
			bindPreferences();
		}
		initDone = true;
	}

	@Override
	public void onDestroyView() {
		handler.removeMessages(MSG_BIND_PREFERENCES);
		initDone = false;
		preferenceManager.preferenceScreen.onDetached();
		list = null;
		super.onDestroyView();
	}

	/**
	 * Fills the column with a row per preference of the installed screen.
	 */
	private void bindPreferences() {
		list.removeAllViews();
		for (Preference preference : preferenceManager.preferenceScreen.preferences) {
			list.addView(preference.createRow(getActivity()));
		}
	}
}
