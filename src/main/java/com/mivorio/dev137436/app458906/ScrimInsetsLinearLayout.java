/*
 * A LinearLayout that draws a drawable over the window-inset margins, laid on top of its children.
 * It reads the same insetForeground attribute from the ScrimInsetsFrameLayout styleable.
 * fitSystemWindows records the insets and enables drawing, and draw fills the four strips after
 * the children are drawn. The drawable holds the view as its callback only while the view is
 * attached.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout
{
	/**
	 * Stays null when insetForeground is unset, and then no strips are painted.
	 */
	private Drawable scrimDrawable;
	private Rect insets;
	/**
	 * Shared scratch Rect that is reset for every strip on every frame.
	 */
	private Rect tempBounds;
	private InsetsCallback insetsCallback;
	
	public ScrimInsetsLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		tempBounds = new Rect();

		loadAttributes(context, attrs, 0);
	}

	public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyle)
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
			
			// Own drawing stays off until fitSystemWindows sees a drawable.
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
			// Compensates for scrolling so the strips are pinned to the visible edges.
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
			// Left and right strips stop at the top and bottom strips, so no corner is painted
			// twice; with height 1920, top 72 and bottom 144, they run from row 72 to 1776.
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
		// Stores a copy rather than the passed Rect.
		this.insets = new Rect(insets);
		this.setWillNotDraw(scrimDrawable == null);
		ViewCompat.postInvalidateOnAnimation(this);
		
		// True tells the framework these insets were consumed here.
		return true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (scrimDrawable != null) {
			// Registers the view so the drawable can request invalidation; detaching removes the
			// registration.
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
