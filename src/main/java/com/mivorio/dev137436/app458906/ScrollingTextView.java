/*
 * A TextView that behaves as if it always has focus: isFocused returns true, and focus or
 * window-focus losses never reach TextView, so focus-dependent behavior such as marquee scrolling
 * keeps running.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context)
	{
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean isFocused()
	{
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Only focus gains are forwarded; a loss is dropped before TextView sees it.
		if(focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		if(hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}
}
