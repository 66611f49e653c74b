// Stand-in for the Android support library's LinearLayoutManager: only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays the items of a RecyclerView out in one vertical column (the RecyclerView does the
 * layout); keeps the position to scroll to and reports which items are in view.
 */
public class LinearLayoutManager {

	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	public static final int VERTICAL = LinearLayout.VERTICAL;

	/** The RecyclerView using this manager, set by setLayoutManager. */
	RecyclerView recyclerView;
	/** The item to bring to the top at the next layout, or -1. */
	int pendingScrollPosition = -1;

	public LinearLayoutManager(Context context) {
	}

	/**
	 * Brings the item to the top of the list (as far as the list can scroll) at the next layout.
	 */
	public void scrollToPosition(int position) {
		pendingScrollPosition = position;
		recyclerView.requestLayout();
	}

	/**
	 * The adapter position of the first item shown in full, or -1 when none is.
	 */
	public int findFirstCompletelyVisibleItemPosition() {
		// Shifted by getScrollY: this stub's list scrolls with scrollTo, while the real one moves
		// its children.
		int top = recyclerView.getScrollY() + recyclerView.getPaddingTop();
		int bottom = recyclerView.getScrollY() + recyclerView.getHeight() - recyclerView.getPaddingBottom();
		int count = recyclerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = recyclerView.getChildAt(i);
			if (child.getVisibility() != View.GONE && child.getTop() >= top && child.getBottom() <= bottom) {
				return recyclerView.getChildLayoutPosition(child);
			}
		}
		return -1;
	}
}
