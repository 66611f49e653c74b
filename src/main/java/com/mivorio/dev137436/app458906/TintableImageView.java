/*
 * Tint is a color state list from the tint attribute or from setTint. The color matching the
 * current drawable state is applied as a color filter with the chosen Porter-Duff mode, SRC_IN by
 * default, and applied again whenever the drawable state changes.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView implementation which supports tinting
 */
public class TintableImageView extends ImageView
{
	private ColorStateList tint;
	private PorterDuff.Mode tintMode;

	public TintableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		tintMode = PorterDuff.Mode.SRC_IN;

		loadAttributes(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		tintMode = PorterDuff.Mode.SRC_IN;

		loadAttributes(context, attrs, defStyleAttr);
	}

	private void applyTint()
	{
		if (tint != null) {
			// States with no matching color fall back to transparent.
			setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT), tintMode);
		}
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		// A missing resource ends up in the empty catch, leaving tint null, so no filter is
		// applied.
		try {
			// Obtain a typed array of attributes
			if (context != null) {
				final TintTypedArray a =
						TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);

				// A resource reference is resolved through AppCompatResources; otherwise the
				// attribute is read directly as a color or color list.
				int color = a.getResourceId(R.styleable.TintableImageView_tint, 0);

				if (color != 0) {
					tint = AppCompatResources.getColorStateList(context, color);
				}
				else {
					tint = a.getColorStateList(R.styleable.TintableImageView_tint);
				}

				a.recycle();
				
				applyTint();
			}
		}
		catch (Resources.NotFoundException e) {
		}
	}

	public final void setTint(ColorStateList color, PorterDuff.Mode mode)	{
		tint = color;
		tintMode = mode;

		// A null color clears the filter instead of applying one.
		if(tint != null) {
			super.setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT), tintMode);

			invalidate();
		}
		else {
			super.clearColorFilter();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Only a stateful list can give a different color for the new state, so other tints skip
		// the update.
		if (tint != null && tint.isStateful()) {
			applyTint();
		}
	}
}
