/*
 * Lets an enclosing scrolling parent take part in each vertical drag on a WebView by turning touch
 * moves into nested-scroll calls. For each move, onTouchEvent offers the delta to the parent
 * first, lets the WebView scroll, then passes on what the page could not use. Each overridden
 * NestedScrollingChild method just forwards to one NestedScrollingChildHelper. lastY and
 * nestedOffsetY carry state between the events of one gesture, and ACTION_DOWN resets them.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that passes its vertical scrolling on to a nested scrolling parent.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

	public static final String TAG = NestedScrollWebView.class
			.getSimpleName();

	/**
	 * Finger y from the previous event, corrected for window shifts, so each move yields only the
	 * delta since the last one.
	 */
	private int lastY;
	private final int[] scrollConsumed = new int[2];
	private final int[] scrollOffset = new int[2];
	/**
	 * Running sum of the window shifts the parent reported since the last ACTION_DOWN.
	 */
	private int nestedOffsetY;
	private NestedScrollingChildHelper scrollingHelper;

	public NestedScrollWebView(Context context) {
		super(context);
		init();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Created before setNestedScrollingEnabled below, because that method forwards to this
		// helper.
		scrollingHelper = new NestedScrollingChildHelper(this);

		// Register with parents
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
									   boolean consumed) {
		return scrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return scrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
			int[] offsetInWindow) {
		return scrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return scrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return scrollingHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return scrollingHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;
		MotionEvent trackedEvent = MotionEvent.obtain(event);

		// Calculate a nested offset
		final int action = MotionEventCompat.getActionMasked(event);
		if (action == MotionEvent.ACTION_DOWN) {
			nestedOffsetY = 0;
		}
		int y = (int) event.getY();
		// Shifts the copy by the gesture's accumulated offset so its coordinates stay steady while
		// the parent moves the view.
		trackedEvent.offsetLocation(0, nestedOffsetY);

		// Track scroll amount, so we can convert the event into a scroll message we dispatch to our parents.
		int dy;

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			lastY = y;
			startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
			// The down event reaches the WebView unmodified, since no offset has built up yet.
			handled = super.onTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up: with lastY 500 and y 480, dy is 20, asking to
			// scroll the content down by 20.
			dy = lastY - y;

			// Consume scroll offset before WebView scrolls anything
			if (dispatchNestedPreScroll(0, dy, scrollConsumed,
					scrollOffset)) {
				// Only what the parent left over goes on: if the parent consumes 8 of 20, dy
				// becomes 12.
				dy -= scrollConsumed[1];

				trackedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}

			// Track current scroll position
			int oldY = getScrollY();
			lastY = y - scrollOffset[1];
			// Scroll position cannot go below 0, so what the page cannot absorb stays in dy. From
			// oldY 0, a dy of -15 leaves newScrollY at 0 and all -15 for the parent; a dy of 12
			// gives newScrollY 12 and leaves dy at 0.
			int newScrollY = Math.max(0, oldY + dy);
			dy -= newScrollY - oldY;

			// Dispatch scroll offsets WebView didn't use
			if (dispatchNestedScroll(0, newScrollY - dy, 0, dy,
					scrollOffset)) {
				// If the parent moved the view while taking the leftover, lastY shifts by the same
				// amount so the movement is not counted again on the next event.
				lastY -= scrollOffset[1];
				trackedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}

			// Give the WebView the tweaked event
			handled = super.onTouchEvent(trackedEvent);
			trackedEvent.recycle();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting, cancelling, or any extra pointer going down or up ends the nested scroll
			// for this gesture.
			stopNestedScroll();
			handled = super.onTouchEvent(trackedEvent);
			break;

		default:
			break;
		}

		return handled;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		scrollingHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return scrollingHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		scrollingHelper.stopNestedScroll();
	}

}
