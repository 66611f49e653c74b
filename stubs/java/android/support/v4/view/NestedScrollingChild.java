// Stand-in for the Android support library's NestedScrollingChild: only the methods this app's
// NestedScrollWebView implements.
package android.support.v4.view;

/**
 * A view that hands the scrolling it does not use to an ancestor that takes part in nested
 * scrolling.
 */
public interface NestedScrollingChild {

	void setNestedScrollingEnabled(boolean enabled);

	boolean isNestedScrollingEnabled();

	boolean startNestedScroll(int axes);

	void stopNestedScroll();

	boolean hasNestedScrollingParent();

	boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
			int[] offsetInWindow);

	boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow);

	boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed);

	boolean dispatchNestedPreFling(float velocityX, float velocityY);
}
