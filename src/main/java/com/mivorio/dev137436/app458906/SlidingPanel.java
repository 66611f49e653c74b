/*
 * A LinearLayout that reads an animation duration from its attributes (300 when the attribute is
 * absent) and loads a fade animation when it is built. Its animation listener sets the panel GONE
 * once an animation ends. SavedState carries one int through a Parcel, written after the base view
 * state.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	/**
	 * Fallback duration, also passed as the default when reading the attribute.
	 */
	private int duration = 300;
	private boolean hidden = false;
	
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		
		duration = array.getInt(R.styleable.SlidingPanel_duration, 300);
	
		array.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * Only the end event acts; the start and repeat callbacks are empty.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public final void onAnimationEnd(Animation animation)
		{
			// When the animation ends the panel leaves the layout.
			setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation)
		{
		}

		public final void onAnimationStart(Animation animation)
		{
		}
	};

	/**
	 * Parcelable view state holding a single int beside the base state.
	 */
	static class SavedState extends BaseSavedState {
		int savedValue;

		/**
		 * Used by the framework to rebuild a SavedState from a Parcel.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
			
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
		};
		
		private SavedState(Parcel in) {
			super(in);
			
			// Read after the base state, in the same order writeToParcel writes it.
			this.savedValue = in.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			
			dest.writeInt(savedValue);
		}
	}

}
