// Stand-in for the Android support library's PreferenceManager: only the members this app calls.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Holds the preference screen of a PreferenceFragmentCompat, inflates screens from XML and gives
 * the shared preferences the preferences are stored in.
 */
public class PreferenceManager {

	/** The framework attributes a preference tag may carry, in ascending id order as TypedArray needs. */
	static final int[] ATTRS = {
			android.R.attr.entries,
			android.R.attr.title,
			android.R.attr.key,
			android.R.attr.summary,
			android.R.attr.defaultValue,
			android.R.attr.entryValues
	};
	static final int ATTR_ENTRIES = 0;
	static final int ATTR_TITLE = 1;
	static final int ATTR_KEY = 2;
	static final int ATTR_SUMMARY = 3;
	static final int ATTR_DEFAULT_VALUE = 4;
	static final int ATTR_ENTRY_VALUES = 5;

	/** The screen the fragment shows, or null before one is installed. */
	public PreferenceScreen preferenceScreen;

	private final Context context;
	/** Where the preferences are read and written: the app's default shared preferences. */
	final SharedPreferences sharedPreferences;

	PreferenceManager(Context context) {
		this.context = context;
		sharedPreferences = getDefaultSharedPreferences(context);
	}

	/**
	 * The shared preferences file "&lt;package&gt;_preferences" that the preference screens use.
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * Inflates the preferences of an XML resource (a &lt;PreferenceScreen&gt; holding
	 * &lt;ListPreference&gt; tags with android:key, android:title, android:summary,
	 * android:entries, android:entryValues and android:defaultValue).
	 * They are added to root when it is given, otherwise to a new screen; returns that screen.
	 */
	public PreferenceScreen inflateFromResource(int resId, PreferenceScreen root) {
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			PreferenceScreen screen = root;
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Only these two tags are read and every ListPreference goes to one screen; the
				// library inflates any preference tag and keeps the nesting.
				if ("PreferenceScreen".equals(name)) {
					if (screen == null) {
						screen = new PreferenceScreen();
					}
				} else if ("ListPreference".equals(name)) {
					TypedArray attributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser), ATTRS);
					screen.preferences.add(new ListPreference(this, attributes));
					attributes.recycle();
				}
			}
			return screen;
		} catch (XmlPullParserException | IOException e) {
			throw new InflateException(e);
		} finally {
			parser.close();
		}
	}
}
