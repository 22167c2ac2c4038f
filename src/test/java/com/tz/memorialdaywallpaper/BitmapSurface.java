/*
 * Fakes the surface and the system callbacks around one WallpaperEngine so that tests can count
 * and inspect every posted frame. Each lockCanvas makes a fresh bitmap in drawing. The matching
 * unlockCanvasAndPost stores that canvas and that bitmap at the same index of canvases and frames,
 * so locks and posts must alternate.
 */
package com.tz.memorialdaywallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the wallpaper system's part for the tests and the preview: it starts WallpaperMove, gives
 * its WallpaperEngine a surface whose canvas draws into a new Bitmap each frame, and calls the
 * engine as the system does. ScaleBitmapsTask waits in {@link #scaling} until runAll().
 */
class BitmapSurface {
	final List<Canvas> canvases = new ArrayList<>();
	final List<Bitmap> frames = new ArrayList<>();
	final PausedExecutorService scaling = new PausedExecutorService();
	final SurfaceHolder holder;
	final WallpaperMove service = Robolectric.setupService(WallpaperMove.class);
	final WallpaperMove.WallpaperEngine engine;
	private Bitmap drawing;

	BitmapSurface(int width, int height) {
		// This is set before any engine callback runs, so background tasks those callbacks start
		// wait in scaling and don't finish on their own.
		ShadowPausedAsyncTask.overrideExecutor(scaling);
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						return new Canvas(drawing);
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						canvases.add((Canvas) args[0]);
						frames.add(drawing);
					}
					return null;
				});
		// getSurfaceHolder is overridden so that code asking the engine for its holder also gets
		// the proxy.
		engine = service.new WallpaperEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// The calls follow the system's order: create, surface created, size, then visible, which
		// starts the redraw loop.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}
}
