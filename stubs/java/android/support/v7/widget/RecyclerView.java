// Stand-in for the Android support library's RecyclerView: only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A vertically scrolling list that makes and binds a view holder for every item of its adapter
 * and stacks their views in one column, leaving room around each for the item decorations.
 * Items are not recycled: the lists this app shows are short.
 */
public class RecyclerView extends ViewGroup {

	private Adapter adapter;
	private LinearLayoutManager layoutManager;
	private boolean hasFixedSize;
	/** The holders of the item views, in adapter order; child i holds position i. */
	private final ArrayList<ViewHolder> holders = new ArrayList<>();
	private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
	private final State state = new State();
	private final Rect decorationOffsets = new Rect();
	/** Height of all laid-out items plus the padding, as of the last layout. */
	private int contentHeight;

	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private boolean dragging;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private float lastMotionY;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Shows the adapter's items in place of the previous adapter's, from the top of the list.
	 */
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.recyclerView = null;
		}
		holders.clear();
		removeAllViews();
		scroller.abortAnimation();
		scrollTo(0, 0);
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recyclerView = this;
		}
		populate();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setLayoutManager(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		layoutManager.recyclerView = this;
		requestLayout();
	}

	/**
	 * True when the list's size does not follow its items: it then takes the size its parent
	 * offers.
	 */
	public void setHasFixedSize(boolean hasFixedSize) {
		this.hasFixedSize = hasFixedSize;
	}

	public void addItemDecoration(ItemDecoration decoration) {
		decorations.add(decoration);
		requestLayout();
		invalidate();
	}

	/**
	 * The holder of an item view of this list.
	 */
	public ViewHolder getChildViewHolder(View child) {
		return ((LayoutParams) child.getLayoutParams()).holder;
	}

	/**
	 * The adapter position of an item view of this list.
	 */
	public int getChildLayoutPosition(View child) {
		return getChildViewHolder(child).position;
	}

	/**
	 * Brings the item views in line with the adapter: the holders already made are bound again,
	 * holders are made for new positions, and views past the item count are removed.
	 */
	@SuppressWarnings("unchecked")
	private void populate() {
		int count = adapter != null ? adapter.getItemCount() : 0;
		for (int position = 0; position < count; position++) {
			ViewHolder holder;
			if (position < holders.size()) {
				holder = holders.get(position);
			} else {
				// View type is always 0: this stub has no getItemViewType; the real Adapter also
				// returns 0 by default, but there it can be overridden.
				holder = adapter.onCreateViewHolder(this, 0);
				ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
				LayoutParams layoutParams;
				if (params == null) {
					layoutParams = generateDefaultLayoutParams();
				} else if (!checkLayoutParams(params)) {
					layoutParams = generateLayoutParams(params);
				} else {
					layoutParams = (LayoutParams) params;
				}
				layoutParams.holder = holder;
				addView(holder.itemView, position, layoutParams);
				holders.add(holder);
			}
			holder.position = position;
			adapter.onBindViewHolder(holder, position);
		}
		while (holders.size() > count) {
			holders.remove(holders.size() - 1);
			removeViewAt(holders.size());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int contentWidth = horizontalPadding;
		int height = getPaddingTop() + getPaddingBottom();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect insets = lp.decorationInsets;
			insets.setEmpty();
			for (ItemDecoration decoration : decorations) {
				decorationOffsets.setEmpty();
				decoration.getItemOffsets(decorationOffsets, child, this, state);
				insets.left += decorationOffsets.left;
				insets.top += decorationOffsets.top;
				insets.right += decorationOffsets.right;
				insets.bottom += decorationOffsets.bottom;
			}
			int usedWidth = horizontalPadding + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, usedWidth, lp.width);
			// Items are as tall as they want: the list scrolls.
			int childHeightSpec = lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth = Math.max(contentWidth, child.getMeasuredWidth() + usedWidth);
			height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
		}
		contentWidth = Math.max(contentWidth, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(measureSize(contentWidth, widthMeasureSpec),
				measureSize(height, heightMeasureSpec));
	}

	private int measureSize(int contentSize, int measureSpec) {
		if (hasFixedSize && MeasureSpec.getMode(measureSpec) != MeasureSpec.UNSPECIFIED) {
			return MeasureSpec.getSize(measureSpec);
		}
		return resolveSize(contentSize, measureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect insets = lp.decorationInsets;
			y += insets.top + lp.topMargin;
			int x = getPaddingLeft() + insets.left + lp.leftMargin;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin + insets.bottom;
		}
		contentHeight = y + getPaddingBottom();

		int scrollY = getScrollY();
		if (layoutManager != null && layoutManager.pendingScrollPosition >= 0) {
			int position = layoutManager.pendingScrollPosition;
			layoutManager.pendingScrollPosition = -1;
			if (position < count) {
				View child = getChildAt(position);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				scrollY = child.getTop() - lp.topMargin - lp.decorationInsets.top - getPaddingTop();
			}
		}
		scrollToY(scrollY);
	}

	/** How far the list can scroll down from the top. */
	private int maxScrollY() {
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * The real RecyclerView ignores scrollTo and moves its children instead; this stub scrolls the
	 * whole laid-out column with scrollTo.
	 */
	private void scrollToY(int y) {
		// Stops hard at both ends with no edge glow, which the real RecyclerView draws by default.
		scrollTo(getScrollX(), Math.max(0, Math.min(y, maxScrollY())));
	}

	@Override
	protected int computeVerticalScrollRange() {
		return contentHeight;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToY(scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			lastMotionY = event.getY();
			// A touch during a fling stops it and keeps the gesture for the list.
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			int index = event.findPointerIndex(activePointerId);
			if (index >= 0 && Math.abs(event.getY(index) - lastMotionY) > touchSlop && maxScrollY() > 0) {
				startDrag(event.getY(index));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			activePointerId = event.getPointerId(0);
			lastMotionY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the first pointer drags: once it lifts, further moves are ignored, whereas the
			// real RecyclerView hands the drag to a remaining pointer.
			int index = event.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			float y = event.getY(index);
			if (!dragging && Math.abs(y - lastMotionY) > touchSlop && maxScrollY() > 0) {
				startDrag(y);
			}
			if (dragging) {
				// The fraction of a pixel left over is kept for the next move.
				int dy = (int) (lastMotionY - y);
				lastMotionY -= dy;
				scrollToY(getScrollY() + dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
				if (Math.abs(velocityY) > minFlingVelocity) {
					scroller.fling(getScrollX(), getScrollY(), 0, -velocityY, 0, 0, 0, maxScrollY());
					postInvalidateOnAnimation();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void startDrag(float y) {
		dragging = true;
		lastMotionY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endDrag() {
		dragging = false;
		activePointerId = MotionEvent.INVALID_POINTER_ID;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Decorations draw under the item views.
		for (ItemDecoration decoration : decorations) {
			decoration.onDraw(canvas, this, state);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/**
	 * Makes and binds the views of the items.
	 */
	public abstract static class Adapter<VH extends ViewHolder> {

		/** The list showing this adapter's items, or null. */
		private RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/**
		 * Binds every item again, making or removing views for a changed item count.
		 */
		public final void notifyDataSetChanged() {
			if (recyclerView != null) {
				// Rebinds at once, whereas the real RecyclerView only marks the items changed and
				// binds them at its next layout pass.
				recyclerView.populate();
			}
		}
	}

	/**
	 * The view of one item and its place in the list.
	 */
	public abstract static class ViewHolder {

		public final View itemView;
		/** The item's adapter position. */
		private int position;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	/**
	 * The layout parameters of an item view; the list adds the decorations' room around the
	 * margins.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		private ViewHolder holder;
		private final Rect decorationInsets = new Rect();

		LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		LayoutParams(int width, int height) {
			super(width, height);
		}

		LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}

		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * The layout state handed to the item decorations; this app's decorations read nothing from
	 * it.
	 */
	public static class State {

		State() {
		}
	}

	/**
	 * Leaves room around item views and draws in it.
	 */
	public abstract static class ItemDecoration {

		/** The room to leave on each side of the item view; none by default. */
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}

		/** Draws under the item views. */
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}
	}
}
