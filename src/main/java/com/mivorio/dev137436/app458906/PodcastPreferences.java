/*
 * Hosts the preferences screen. onCreate places a PodcastPreferencesFragment in the content
 * container and installs the toolbar as an action bar whose up arrow finishes the activity.
 * getPlayMode lets any caller read the saved play mode from the default shared preferences.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {

	protected Toolbar toolbar;

	/**
	 * Static utility method to retrieve the app's play mode.
	 */
	public static PlayMode getPlayMode(Context context) {

		// STREAM is used when there is no preferences object or the key was never stored; a stored
		// value must be an exact PlayMode constant name, because valueOf throws for anything else.
		PlayMode playMode = PlayMode.STREAM;
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sharedPrefs != null) {
			playMode = PlayMode.valueOf(sharedPrefs.getString(
							"DEFAULT_PLAY_MODE",
							PlayMode.STREAM.name()));
		}
		return playMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_preferences_layout);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.podcast_pref_content,
						new PodcastPreferencesFragment()).commit();

		// Set a Toolbar to replace the ActionBar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.show();
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);

			int titleId = R.string.options_menu_preferences;
			ab.setTitle(titleId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Go back when the home icon is pressed
			finish();
		}
		// Home still falls through to the superclass after finish, so the return value comes from
		// it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Tells ActivityTracker this activity has stopped, after the superclass has handled the
		// stop.
		ActivityTracker.activityStopped(this);
	}

}
