// Stand-in for the Android support library's NestedScrollingChildHelper: only the members this
// app calls.
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Does the work of a NestedScrollingChild for its view: finds the ancestor that accepts a nested
 * scroll and passes it the scroll and fling steps through the framework ViewParent calls.
 */
public class NestedScrollingChildHelper {

	/** Whether nested scrolling is enabled for the view. */
	private boolean nestedScrollingEnabled;

	private final View view;
	/** The ancestor that accepted the current nested scroll, or null when none is running. */
	private ViewParent scrollingParent;
	private final int[] spareConsumed = new int[2];

	public NestedScrollingChildHelper(View view) {
		this.view = view;
	}

	/**
	 * Disabling ends a nested scroll that is running.
	 */
	public void setNestedScrollingEnabled(boolean enabled) {
		if (nestedScrollingEnabled) {
			stopNestedScroll();
		}
		nestedScrollingEnabled = enabled;
	}

	public boolean isNestedScrollingEnabled() {
		return nestedScrollingEnabled;
	}

	public boolean hasNestedScrollingParent() {
		return scrollingParent != null;
	}

	/**
	 * Walks up from the view to the first ancestor that accepts a nested scroll along the axes.
	 * Returns true when one accepted (or one is already scrolling with the view).
	 */
	public boolean startNestedScroll(int axes) {
		if (scrollingParent != null) {
			return true;
		}
		if (nestedScrollingEnabled) {
			View child = view;
			ViewParent parent = view.getParent();
			while (parent != null) {
				if (parent.onStartNestedScroll(child, view, axes)) {
					scrollingParent = parent;
					parent.onNestedScrollAccepted(child, view, axes);
					return true;
				}
				if (parent instanceof View) {
					child = (View) parent;
				}
				parent = parent.getParent();
			}
		}
		return false;
	}

	public void stopNestedScroll() {
		if (scrollingParent != null) {
			scrollingParent.onStopNestedScroll(view);
			scrollingParent = null;
		}
	}

	/**
	 * Hands the parent what the view scrolled and what it left. offsetInWindow, when given,
	 * receives how far the view moved in its window meanwhile.
	 */
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
			int dyUnconsumed, int[] offsetInWindow) {
		if (nestedScrollingEnabled && scrollingParent != null) {
			if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
				int startX = 0;
				int startY = 0;
				if (offsetInWindow != null) {
					view.getLocationInWindow(offsetInWindow);
					startX = offsetInWindow[0];
					startY = offsetInWindow[1];
				}
				scrollingParent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
				if (offsetInWindow != null) {
					view.getLocationInWindow(offsetInWindow);
					offsetInWindow[0] -= startX;
					offsetInWindow[1] -= startY;
				}
				return true;
			} else if (offsetInWindow != null) {
				offsetInWindow[0] = 0;
				offsetInWindow[1] = 0;
			}
		}
		return false;
	}

	/**
	 * Offers the parent the scroll before the view uses it. consumed receives what the parent
	 * took; returns true when it took something.
	 */
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		if (nestedScrollingEnabled && scrollingParent != null) {
			if (dx != 0 || dy != 0) {
				int startX = 0;
				int startY = 0;
				if (offsetInWindow != null) {
					view.getLocationInWindow(offsetInWindow);
					startX = offsetInWindow[0];
					startY = offsetInWindow[1];
				}
				if (consumed == null) {
					consumed = spareConsumed;
				}
				consumed[0] = 0;
				consumed[1] = 0;
				scrollingParent.onNestedPreScroll(view, dx, dy, consumed);
				if (offsetInWindow != null) {
					view.getLocationInWindow(offsetInWindow);
					offsetInWindow[0] -= startX;
					offsetInWindow[1] -= startY;
				}
				return consumed[0] != 0 || consumed[1] != 0;
			} else if (offsetInWindow != null) {
				offsetInWindow[0] = 0;
				offsetInWindow[1] = 0;
			}
		}
		return false;
	}

	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		if (nestedScrollingEnabled && scrollingParent != null) {
			return scrollingParent.onNestedFling(view, velocityX, velocityY, consumed);
		}
		return false;
	}

	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		if (nestedScrollingEnabled && scrollingParent != null) {
			return scrollingParent.onNestedPreFling(view, velocityX, velocityY);
		}
		return false;
	}
}
