package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.provider.DataLoadProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
	@Test
	@SuppressWarnings("unchecked")
	public void manifestModuleMakesGlideDecodeArgb8888() throws Throwable {
		Context ctx = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An opaque JPEG: Glide's own default would decode it as RGB_565.
		javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// Glide's stream decoder as Glide.get builds it (package-private; Glide.with needs the
		// support library).
		DataLoadProvider<InputStream, Bitmap> provider = (DataLoadProvider<InputStream, Bitmap>) MethodHandles
				.privateLookupIn(Glide.class, MethodHandles.lookup())
				.findVirtual(Glide.class, "buildDataProvider", MethodType.methodType(DataLoadProvider.class, Class.class, Class.class))
				.invoke(Glide.get(ctx), InputStream.class, Bitmap.class);
		Bitmap bitmap = provider.getSourceDecoder().decode(new ByteArrayInputStream(jpeg.toByteArray()), 4, 4).get();
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
	}
}
