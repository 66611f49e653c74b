// Stand-in for the Android support library's ListPreference: only the members this app calls.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;

/**
 * A preference whose value is one of a list: a tap opens a single-choice dialog of the entries,
 * and the choice's value is written to the shared preferences under the key.
 */
public class ListPreference extends Preference {

	private final CharSequence[] entries;
	private final CharSequence[] entryValues;
	private final String defaultValue;

	ListPreference(PreferenceManager manager, TypedArray attributes) {
		super(manager, attributes);
		entries = attributes.getTextArray(PreferenceManager.ATTR_ENTRIES);
		entryValues = attributes.getTextArray(PreferenceManager.ATTR_ENTRY_VALUES);
		defaultValue = attributes.getString(PreferenceManager.ATTR_DEFAULT_VALUE);
	}

	/**
	 * The entry shown for the current value (the stored one, else the default), or null when
	 * the value is not in the list.
	 */
	public CharSequence getEntry() {
		int index = valueIndex();
		return index >= 0 ? entries[index] : null;
	}

	private int valueIndex() {
		String value = manager.sharedPreferences.getString(key, defaultValue);
		if (value != null) {
			for (int i = 0; i < entryValues.length; i++) {
				if (value.contentEquals(entryValues[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	void onClick(Context context) {
		// Saves without asking a preference change listener, which the library's ListPreference
		// calls first and lets veto.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(entries, valueIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Listeners registered on the shared preferences see the change.
						manager.sharedPreferences.edit()
								.putString(key, entryValues[which].toString())
								.apply();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
