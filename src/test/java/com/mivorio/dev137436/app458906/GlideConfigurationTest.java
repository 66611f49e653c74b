/*
 * Checks that the manifest's Glide module is applied to decoding: a 4-by-4 JPEG loaded through a
 * request manager built on the application must come back as an ARGB_8888 bitmap. The request
 * manager gets a no-op lifecycle and an empty request-manager tree, and the bitmap is collected by
 * polling the main looper.
 */
package com.mivorio.dev137436.app458906;

import android.graphics.Bitmap;
import android.os.Looper;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
	@Test
	public void manifestModuleMakesGlideDecodeArgb8888() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An opaque JPEG: Glide's own default would decode it as RGB_565.
		javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// One-element array so the anonymous target can hand the bitmap back to the test method.
		final Bitmap[] loaded = new Bitmap[1];
		// Glide.with needs the support library: the application's request manager is made directly.
		new RequestManager(RuntimeEnvironment.getApplication(), listener -> { }, Collections::emptySet).load(jpeg.toByteArray()).asBitmap().into(new SimpleTarget<Bitmap>(4, 4) {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				loaded[0] = bitmap;
			}
		});
		// Decoding runs off the main thread and its result is posted to it, so the loop idles the
		// main looper every 10 ms for at most 500 rounds, about 5 seconds; if nothing arrives,
		// loaded[0] stays null and the assert throws.
		for (int i = 0; i < 500 && loaded[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
	}
}
