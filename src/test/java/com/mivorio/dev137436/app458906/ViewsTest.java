/*
 * Robolectric tests of the app's custom views, each built in a context themed with AppTheme. They
 * cover scrim layouts painting bands over window insets, tinting from an attribute, a sliding
 * panel hiding when its fade ends, a divider decoration that adds space only for items that ask
 * for it, and a WebView that hands vertical drags to a nested-scrolling parent. Drawing is checked
 * with an overriding Canvas that records rectangles instead of painting them.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.graphics.*;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * The theme supplies attributes such as listDivider, read below.
	 */
	final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

	/**
	 * Builds a one-attribute set for the views' two-argument constructors.
	 */
	static AttributeSet attr(int id, String value) {
		return Robolectric.buildAttributeSet().addAttribute(id, value).build();
	}

	@Test
	public void scrimBandsDrawnOverInsets() throws Exception {
		for (Class<?> k : new Class<?>[] {ScrimInsetsFrameLayout.class, ScrimInsetsLinearLayout.class, ScrimInsetsRelativeLayout.class}) {
			FrameLayout root = new FrameLayout(ctx);
			root.addView((View) k.getConstructor(Context.class, AttributeSet.class)
					.newInstance(ctx, attr(R.attr.insetForeground, "#80FF0000")));
			// Insets are left 5, top 10, right 0 and bottom 20 on a 100 by 200 layout.
			root.dispatchApplyWindowInsets(new WindowInsets.Builder()
					.setSystemWindowInsets(android.graphics.Insets.of(5, 10, 0, 20)).build());
			root.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(200, EXACTLY));
			root.layout(0, 0, 100, 200);
			final List<Rect> drawn = new ArrayList<>();
			root.draw(new Canvas() {
				@Override
				public void drawRect(Rect r, Paint p) {
					drawn.add(new Rect(r));
				}
			});
			// Expected order: top band 0 to 10 and bottom band 180 to 200 across the full width,
			// then the left band 0 to 5 between them, and a zero-width right band at x 100 because
			// the right inset is 0.
			assertEquals(k.getName(), Arrays.asList(new Rect(0, 0, 100, 10), new Rect(0, 180, 100, 200),
					new Rect(0, 10, 5, 180), new Rect(100, 10, 100, 180)), drawn);
		}
	}

	@Test
	public void tintFromAttribute() {
		TintableImageView v = new TintableImageView(ctx, attr(R.attr.tint, "@color/accent"));
		// @color/accent resolves to 0xFFFF4081, and the tint is applied with SRC_IN; setTint(null,
		// null) removes the filter.
		assertEquals(new PorterDuffColorFilter(0xFFFF4081, PorterDuff.Mode.SRC_IN), v.getColorFilter());
		v = new TintableImageView(ctx, attr(R.attr.tint, "#FF00FF00"));
		assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN), v.getColorFilter());
		v.setTint(null, null);
		assertNull(v.getColorFilter());
	}

	@Test
	public void panelFadeEndHidesIt() {
		SlidingPanel p = new SlidingPanel(ctx, null);
		// Calling the listener directly, with no animation, is enough to make the panel GONE.
		p.animationListener.onAnimationEnd(null);
		assertEquals(View.GONE, p.getVisibility());
	}

	/**
	 * A holder that reports it wants a divider.
	 */
	static class Divided extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerFilter {
		Divided(View v) {
			super(v);
		}

		public boolean shouldDivide() {
			return true;
		}
	}

	@Test
	public void dividerOffsetsSkipHeaderAndPlainItems() {
		RecyclerView list = new RecyclerView(ctx);
		list.addItemDecoration(new SelectiveDividerItemDecoration(ctx, null, LinearLayoutManager.VERTICAL));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			int made;

			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				View v = new View(ctx);
				v.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
				// The header and items 1 and 3 ask for a divider; item 2 does not.
				return made++ == 2 ? new RecyclerView.ViewHolder(v) {} : new Divided(v);
			}

			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			public int getItemCount() {
				return 4;
			}
		});
		list.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
		list.layout(0, 0, 100, list.getMeasuredHeight());
		int pad = ctx.getResources().getDimensionPixelOffset(R.dimen.material_padding);
		int dh = ctx.obtainStyledAttributes(new int[] {android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();
		// With pad p and divider height d: item 0 ends at 10 and 2p+d separate it from item 1,
		// item 2 follows item 1 with no gap at 20+2p+d, p+d precede item 3, and the list ends p
		// below item 3.
		int[] tops = {0, 10 + 2 * pad + dh, 20 + 2 * pad + dh, 30 + 3 * pad + 2 * dh};
		for (int i = 0; i < 4; i++)
			assertEquals(tops[i], list.getChildAt(i).getTop());
		assertEquals(tops[3] + 10 + pad, list.getMeasuredHeight());
		// Each divider lies just above its item, in the space that the offsets keep for it
		final List<RectF> drawn = new ArrayList<>();
		list.draw(new Canvas() {
			@Override
			public void drawRect(RectF r, Paint p) {
				drawn.add(new RectF(r));
			}
		});
		// Only items 1 and 3 get a divider, each the d pixels directly above the item; the header
		// gets none.
		assertEquals(Arrays.asList(new RectF(0, tops[1] - dh, 100, tops[1]), new RectF(0, tops[3] - dh, 100, tops[3])), drawn);
		// An orientation value that is not a LinearLayoutManager orientation, here 7, throws.
		assertThrows(IllegalArgumentException.class, () -> new SelectiveDividerItemDecoration(ctx, null, 7));
	}

	@Test
	public void layoutsUseAppViewsAndWebViewScrollReachesParent() {
		final int[] got = new int[3];
		final boolean[] moving = {false};
		// A parent that accepts only vertical nested scrolls and totals what it is offered:
		// pre-scroll dy, unconsumed dy and stop calls.
		FrameLayout parent = new FrameLayout(ctx) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return axes == View.SCROLL_AXIS_VERTICAL;
			}

			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				got[0] += dy;
				// When moving is set the parent consumes the whole dy and shifts the child by it.
				if (moving[0]) {
					consumed[1] = dy;
					target.offsetTopAndBottom(-dy);
				}
			}

			@Override
			public void onNestedScroll(View target, int dxc, int dyc, int dxu, int dyu) {
				got[1] += dyu;
			}

			@Override
			public void onStopNestedScroll(View target) {
				got[2]++;
			}
		};
		LayoutInflater.from(ctx).inflate(R.layout.webview_main, parent, true);
		Robolectric.setupActivity(android.app.Activity.class).setContentView(parent);
		NestedScrollWebView web = parent.findViewById(R.id.webView1);
		// The finger moves down 30 px over a page at its top: the parent gets the pull.
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 130, 0));
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 130, 0));
		// A 30 px drag down gives dy -30 in pre-scroll, the same -30 left unconsumed because the
		// page is at its top, and one stop on ACTION_UP.
		assertArrayEquals(new int[] {-30, -30, 1}, got);
		// The parent takes the pull and moves the view with the finger: the caller's events stay as given.
		moving[0] = true;
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 160, 0);
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 130, 0));
		web.onTouchEvent(move);
		assertEquals(160, move.getY(), 0);
		TextView title = LayoutInflater.from(ctx).inflate(R.layout.radio_controls, null).findViewById(R.id.track_title);
		// The controls layout inflates a ScrollingTextView for the title, and it reports focus
		// right after inflation.
		assertTrue(title instanceof ScrollingTextView && title.isFocused());
	}
}
