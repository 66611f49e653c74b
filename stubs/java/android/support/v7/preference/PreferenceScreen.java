// Stand-in for the Android support library's PreferenceScreen: only the members this app calls.
package android.support.v7.preference;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The preferences of one screen, in the order they are shown.
 */
public class PreferenceScreen {

	final ArrayList<Preference> preferences = new ArrayList<>();

	PreferenceScreen() {
	}

	/**
	 * The preference with the key, or null.
	 */
	public Preference findPreference(CharSequence key) {
		// Flat search; the real one also searches nested groups.
		for (Preference preference : preferences) {
			if (TextUtils.equals(key, preference.key)) {
				return preference;
			}
		}
		return null;
	}

	/**
	 * Detaches the preferences from the rows that showed them, when the screen is no longer shown.
	 */
	public void onDetached() {
		for (Preference preference : preferences) {
			preference.unbindRow();
		}
	}
}
