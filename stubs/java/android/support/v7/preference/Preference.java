// Stand-in for the Android support library's Preference: only the members this app calls.
package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One preference of a screen, shown as a row with its title and summary.
 */
public class Preference {

	/** The theme attributes of a row, in ascending id order as TypedArray needs. */
	private static final int[] ROW_ATTRS = {
			android.R.attr.textColorSecondary,
			android.R.attr.selectableItemBackground,
			android.R.attr.listPreferredItemHeightSmall,
			android.R.attr.listPreferredItemPaddingStart,
			android.R.attr.listPreferredItemPaddingEnd
	};

	final PreferenceManager manager;
	final String key;
	final CharSequence title;
	private CharSequence summary;
	/** The summary view of the row showing this preference, or null when none does. */
	private TextView summaryView;

	Preference(PreferenceManager manager, TypedArray attributes) {
		this.manager = manager;
		key = attributes.getString(PreferenceManager.ATTR_KEY);
		title = attributes.getText(PreferenceManager.ATTR_TITLE);
		summary = attributes.getText(PreferenceManager.ATTR_SUMMARY);
	}

	/**
	 * Sets the summary shown under the title.
	 */
	public void setSummary(CharSequence summary) {
		this.summary = summary;
		if (summaryView != null) {
			showSummary();
		}
	}

	private void showSummary() {
		summaryView.setText(summary);
		summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds the row that shows this preference; a tap on it calls onClick.
	 */
	View createRow(final Context context) {
		// Builds the row by hand from theme values, where the library inflates a preference
		// layout.
		TypedArray theme = context.obtainStyledAttributes(ROW_ATTRS);
		int verticalPadding = Math.round(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackground(theme.getDrawable(1));
		row.setMinimumHeight(theme.getDimensionPixelSize(2, 0));
		row.setPaddingRelative(theme.getDimensionPixelSize(3, 0), verticalPadding,
				theme.getDimensionPixelSize(4, 0), verticalPadding);

		TextView titleView = new TextView(context);
		titleView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
		titleView.setText(title);
		row.addView(titleView);

		summaryView = new TextView(context);
		summaryView.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
		if (theme.hasValue(0)) {
			summaryView.setTextColor(theme.getColorStateList(0));
		}
		row.addView(summaryView);
		showSummary();
		theme.recycle();

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preference.this.onClick(context);
			}
		});
		return row;
	}

	void unbindRow() {
		summaryView = null;
	}

	/**
	 * Called when the row is tapped; a plain preference does nothing.
	 */
	void onClick(Context context) {
	}
}
