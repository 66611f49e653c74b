/*
 * A FrameLayout that paints a drawable over the window-inset margins around its children.
 * fitSystemWindows stores the insets and turns drawing on when a drawable exists. draw then paints
 * the children first and covers the four inset strips with that drawable on top of them. The
 * drawable comes from the insetForeground attribute and is the view's drawable callback only while
 * the view is attached.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout
{
	/**
	 * Read once from insetForeground; while it is null, draw paints nothing beyond the children.
	 */
	private Drawable scrimDrawable;
	private Rect insets;
	/**
	 * Reused for each of the four strips, so draw allocates no Rect per frame.
	 */
	private Rect tempBounds;
	private InsetsCallback insetsCallback;
	
	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		tempBounds = new Rect();

		loadAttributes(context, attrs, 0);
	}

	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		tempBounds = new Rect();

		loadAttributes(context, attrs, defStyle);
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);

		if (array != null)
		{
			scrimDrawable = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);

			array.recycle();
			
			// Lets the framework skip this view's own drawing until fitSystemWindows turns it back
			// on for a non-null drawable.
			this.setWillNotDraw(true);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		if (insets != null && scrimDrawable != null)
		{
			int sc = canvas.save();
			// Undoes the scroll offset so the strips stay at the view's edges however far the
			// content is scrolled.
			canvas.translate(getScrollX(), getScrollY());

			// Top
			tempBounds.set(0, 0, width, insets.top);
			scrimDrawable.setBounds(tempBounds);
			scrimDrawable.draw(canvas);

			// Bottom
			tempBounds.set(0, height - insets.bottom, width, height);
			scrimDrawable.setBounds(tempBounds);
			scrimDrawable.draw(canvas);

			// Left
			tempBounds.set(0, insets.top, insets.left, height - insets.bottom);
			// Side strips span only insets.top to height - insets.bottom, so corners come from the
			// top and bottom strips; for height 1920 with top 72 and bottom 144 the left strip
			// covers rows 72 to 1776.
			scrimDrawable.setBounds(tempBounds);
			scrimDrawable.draw(canvas);

			// Right
			tempBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
			scrimDrawable.setBounds(tempBounds);
			scrimDrawable.draw(canvas);
			
			// Restore canvas
			canvas.restoreToCount(sc);
		} 
	}

	@Override
	protected boolean fitSystemWindows(Rect insets)
	{
		// Keeps its own copy, so later changes to the passed Rect do not alter the stored insets.
		this.insets = new Rect(insets);
		this.setWillNotDraw(scrimDrawable == null);
		ViewCompat.postInvalidateOnAnimation(this);
		
		// Returning true reports the insets as consumed by this view.
		return true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (scrimDrawable != null) {
			// Lets an animated or stateful drawable ask this view to redraw; onDetachedFromWindow
			// clears it so the drawable stops referring to the view.
			scrimDrawable.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		if (scrimDrawable != null) {
			scrimDrawable.setCallback(null);
		}
	}

	public static interface InsetsCallback
	{

	}

	public void setOnInsetsCallback(InsetsCallback insetsCallback)
	{
		this.insetsCallback = insetsCallback;
	}
}
