package com.mivorio.dev137436.app458906;

import android.content.SharedPreferences;
import android.os.Bundle;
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
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Inflate the preference screen and install it in the preference manager
		if (this.preferenceManager == null) {
			throw new RuntimeException(
					"This should be called after super.onCreate.");
		}

		PreferenceScreen preferenceScreen = this.preferenceManager.inflateFromResource(preferencesResId,
				this.preferenceManager.preferenceScreen);

		PreferenceManager manager = this.preferenceManager;
		final PreferenceScreen oldPreferenceScreen = manager.preferenceScreen;
		// The old screen is released only when a different screen replaces it.
		if (oldPreferenceScreen != preferenceScreen) {
			if (oldPreferenceScreen != null) {
				oldPreferenceScreen.onDetached();
			}
			manager.preferenceScreen = preferenceScreen;
		}

		// Did we get a new screen?
		if ((manager.preferenceScreen != oldPreferenceScreen) && (preferenceScreen != null)) {

			havePrefs = true;

			// Post a message to bind the new screen if not already pending
			if (initDone) {
				// Only one bind message is queued at a time.
				if (!handler.hasMessages(1)) {
					handler.obtainMessage(1).sendToTarget();
				}
			}

		}
		// Throws a ClassCastException if the key is missing or not a list, and onResume needs it
		// to be set.
		playModePreference = (ListPreference) this.preferenceManager
				.preferenceScreen
				.findPreference("DEFAULT_PLAY_MODE");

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
		playModePreference.setSummary(
				playModePreference.getEntry().toString());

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

		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			// Only list preferences refresh their summary to the selected entry.
			pref.setSummary(listPref.getEntry());
		}
	}

}
