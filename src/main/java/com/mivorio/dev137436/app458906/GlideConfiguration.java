package com.mivorio.dev137436.app458906;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Tells Glide to prefer ARGB_8888 when decoding bitmaps.
 */
public class GlideConfiguration implements a {

	public GlideConfiguration() {
	}

	@Override
	public final void a(GlideBuilder builder) {
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}

}
