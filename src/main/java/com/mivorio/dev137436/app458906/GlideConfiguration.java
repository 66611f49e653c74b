/*
 * A Glide module whose only effect is in applyOptions; registerComponents adds nothing.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Tells Glide to prefer ARGB_8888 when decoding bitmaps.
 */
public class GlideConfiguration implements GlideModule {

	public GlideConfiguration() {
	}

	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so Glide keeps its default loaders.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {
	}

}
