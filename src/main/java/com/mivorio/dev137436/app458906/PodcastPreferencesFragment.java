package com.mivorio.dev137436.app458906;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

/**
 * This class provides the user with access to the shared preferences that control playback.
 * <p>The 'DEFAULT_PLAY_MODE' preference selects the play mode used when a file is selected for playing.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;

	/**
	 * Builds the preference screen and then looks up the play mode entry, which onResume relies
	 * on.
	 */
	@Override
	public final void a() {
		// Inflate the preference screen and install it in the preference manager
		if (this.a_4 == null) {
			throw new RuntimeException(
					"This should be called after super.onCreate.");
		}

		PreferenceScreen preferenceScreen = this.a_4.a(d_3,
				this.a_4.b);

		PreferenceManager manager = this.a_4;
		final PreferenceScreen oldPreferenceScreen = manager.b;
		// The old screen is released only when a different screen replaces it.
		if (oldPreferenceScreen != preferenceScreen) {
			if (oldPreferenceScreen != null) {
				oldPreferenceScreen.l();
			}
			manager.b = preferenceScreen;
		}

		// Did we get a new screen?
		if ((manager.b != oldPreferenceScreen) && (preferenceScreen != null)) {

			b = true;

			// Post a message to bind the new screen if not already pending
			if (c_3) {
				// Only one bind message is queued at a time.
				if (!e.hasMessages(1)) {
					e.obtainMessage(1).sendToTarget();
				}
			}

		}
		// Throws a ClassCastException if the key is missing or not a list, and onResume needs it
		// to be set.
		playModePreference = (ListPreference) this.a_4
				.b
				.b("DEFAULT_PLAY_MODE");

	}

	@Override
	public void onPause() {

		super.onPause();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		if (sharedPrefs != null) {
			sharedPrefs
					.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Shows the current entry as the summary when the screen comes back.
		playModePreference.a(
				(CharSequence) playModePreference.f().toString());

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		if (sharedPrefs != null) {
			// The listener is only registered while resumed and is removed in onPause, so changes
			// made while paused are not seen.
			sharedPrefs
					.registerOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Hook for listener events
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

		Preference pref = a(key);
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			// Only list preferences refresh their summary to the selected entry.
			pref.a(listPref.f());
		}
	}

}
