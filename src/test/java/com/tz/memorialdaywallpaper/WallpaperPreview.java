/*
 * Drives the engine through BitmapSurface with native graphics, so the bitmaps hold real pixels,
 * and lets the scaling finish. It then saves every posted frame, at least twenty, as numbered PNG
 * files.
 */
package com.tz.memorialdaywallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the wallpaper as the picker's preview does and writes each posted frame to
 * target/preview/frame-NN.png. Run it with mvn test -Dtest=WallpaperPreview [-Dwidth=.. -Dheight=..].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

	@Test
	public void run() throws Exception {
		// The surface size comes from the width and height system properties, or 480x800 when they
		// are unset.
		BitmapSurface surface = new BitmapSurface(Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		surface.scaling.runAll();
		// ten loading frames, then each picture once
		while (surface.frames.size() < 20) {
			// Steps by the engine's current interval, so each pass reaches the next scheduled
			// redraw.
			ShadowLooper.idleMainLooper(surface.service.interval, MILLISECONDS);
		}
		File folder = new File("target/preview");
		folder.mkdirs();
		for (int n = 1; n <= surface.frames.size(); n++) {
			// Two-digit numbers keep the file names in frame order, and existing files are
			// overwritten.
			try (OutputStream out = new FileOutputStream(new File(folder, String.format("frame-%02d.png", n)))) {
				surface.frames.get(n - 1).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
