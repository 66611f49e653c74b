package com.mivorio.dev137436.app458906;

/**
 * The app's resource tables that the custom views read under their own names.
 */
public final class AppResources {

	private AppResources() {
	}

	/**
	 * Attribute sets of the custom views, from res/values/attrs.xml. Each holds one attribute, read
	 * at index 0.
	 */
	public static final class Styleables {

		private Styleables() {
		}

		/** insetForeground: the drawable painted over the insets (also used by the linear and relative layouts). */
		public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;

		/** duration: the fade duration in milliseconds. */
		public static final int[] SlidingPanel = R.styleable.SlidingPanel;

		/** tint: the colour or colour state list the image is tinted with. */
		public static final int[] TintableImageView = R.styleable.TintableImageView;
	}
}
