/*
 * Checks the wallpaper end to end on Robolectric's main looper: the manifest entries the picker
 * needs, the loading screen shown while the pictures are still scaling, the slideshow once they
 * are ready, when the redraw loop runs, and how the settings screen changes its interval. Time
 * moves only through the looper calls, so each frame count after a given number of milliseconds
 * pins the schedule exactly.
 */
package com.tz.memorialdaywallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMoveTest {
	// the solid colours of bg1 .. bg10
	static final int[] PICTURES = {0xffff0000, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff,
			0xffff8000, 0xff800080, 0xff804000, 0xff808080, 0xff000080};

	/**
	 * Returns the total number of frames posted so far, not just those posted during this step.
	 */
	static int framesAfter(BitmapSurface surface, long ms) {
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
		return surface.frames.size();
	}

	static ResolveInfo findWallpaper(Context context) {
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer the wallpaper intent.
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void pickerFindsTheWallpaperAndItsEngine() throws Exception {
		ResolveInfo info = findWallpaper(RuntimeEnvironment.getApplication());
		assertEquals(WallpaperMove.class.getName(), info.serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
		WallpaperService service = Robolectric.buildService(
				Class.forName(info.serviceInfo.name).asSubclass(WallpaperService.class)).create().get();
		assertTrue(service.onCreateEngine() instanceof WallpaperMove.WallpaperEngine);
	}

	@Test
	public void loadingScreenShowsWhiteBg1AndBlinkingText() {
		BitmapSurface surface = new BitmapSurface(480, 800);
		// Scaling is never run here, so the engine stays on the loading screen: two frames at the
		// start plus one every 2000 ms over 16000 ms make 10.
		assertEquals(10, framesAfter(surface, 8 * 2000));
		for (int n = 1; n <= 10; n++) {
			ShadowCanvas canvas = shadowOf(surface.canvases.get(n - 1));
			assertEquals(Color.WHITE, canvas.getDrawnPaint().getColor());
			// The text appears only on frames 1 to 3.
			assertEquals("frame " + n, n <= 3 ? 1 : 0, canvas.getTextHistoryCount());
		}
		ShadowCanvas.TextHistoryEvent text = shadowOf(surface.canvases.get(0)).getDrawnTextEvent(0);
		assertEquals("loading..", text.text);
		// The text is anchored at the centre of the 480x800 surface.
		assertEquals(240, text.x, 0);
		assertEquals(400, text.y, 0);
		assertEquals(Color.GREEN, text.paint.getColor());
		// bg1 is 120x80, drawn centred from (180, 360)
		Bitmap first = surface.frames.get(0);
		// (480 - 120) / 2 = 180 and (800 - 80) / 2 = 360. The far corner is 180 + 119 = 299 and
		// 360 + 79 = 439, and the pixels just outside the picture differ.
		assertEquals(PICTURES[0], first.getPixel(180, 360));
		assertEquals(PICTURES[0], first.getPixel(299, 439));
		assertTrue(first.getPixel(179, 360) != PICTURES[0]);
		assertTrue(first.getPixel(300, 440) != PICTURES[0]);
	}

	@Test
	public void slideshowCyclesTheScaledPictures() {
		BitmapSurface surface = new BitmapSurface(480, 800);
		surface.scaling.runAll();
		// Two frames at the start plus one per 2000 ms over 38000 ms make 21. Frames 11 to 21 show
		// the pictures in order and then wrap back to bg1.
		assertEquals(21, framesAfter(surface, 19 * 2000));
		for (int k = 1; k <= 11; k++) {
			Bitmap frame = surface.frames.get(10 + k - 1);
			int picture = PICTURES[(k - 1) % 10];
			assertEquals("frame " + (10 + k), picture, frame.getPixel(0, 0));
			// Both corners match, so each picture fills the whole surface.
			assertEquals("frame " + (10 + k), picture, frame.getPixel(479, 799));
		}
		// moving between home screens redraws the picture shown without moving on
		for (int swipe = 1; swipe <= 3; swipe++) {
			// Each offset change posts one frame at once, frames 22 to 24, and each still shows
			// bg1, the picture of frame 21.
			surface.engine.onOffsetsChanged(swipe / 4f, 0, 0.25f, 0, -270 * swipe, 0);
			assertEquals(PICTURES[0], surface.frames.get(20 + swipe).getPixel(0, 0));
		}
	}

	@Test
	public void redrawLoopRunsOnlyWhileVisible() {
		BitmapSurface surface = new BitmapSurface(480, 800);
		// The third frame comes at exactly 2000 ms, not at 1999.
		assertEquals(2, framesAfter(surface, 1999));
		assertEquals(3, framesAfter(surface, 1));
		surface.engine.onVisibilityChanged(false);
		assertEquals(3, framesAfter(surface, 10000));
		surface.engine.onVisibilityChanged(true);
		// Becoming visible draws at once and restarts the 2000 ms wait.
		assertEquals(4, surface.frames.size());
		assertEquals(5, framesAfter(surface, 2000));
		surface.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -270, 0);
		assertEquals(6, surface.frames.size());
		surface.engine.onSurfaceDestroyed(surface.holder);
		assertEquals(6, framesAfter(surface, 10000));
		surface.engine.onVisibilityChanged(true);
		surface.engine.onDestroy();
		// The visibility call posts one more frame, and nothing follows after onDestroy.
		assertEquals(7, framesAfter(surface, 10000));
	}

	@Test
	public void settingsScreenSetsTheInterval() throws Exception {
		BitmapSurface surface = new BitmapSurface(480, 800);
		Context context = RuntimeEnvironment.getApplication();
		String settings = new WallpaperInfo(context, findWallpaper(context)).getSettingsActivity();
		PreferenceActivity activity = Robolectric.buildActivity(
				Class.forName(settings).asSubclass(PreferenceActivity.class)).setup().get();
		// Opens the first preference's list, where item 2 stores 5000.
		activity.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("5000", PreferenceManager.getDefaultSharedPreferences(context).getString("listPref", null));

		ShadowLooper.shadowMainLooper().runToNextTask(); // the redraw already queued reads the new interval
		// The redraw due at 2000 ms runs now as frame 3 and schedules the next one 5000 ms later.
		assertEquals(3, surface.frames.size());
		assertEquals(3, framesAfter(surface, 4999));
		assertEquals(4, framesAfter(surface, 1));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("listPref", "soon").commit();
		// With a value that can't be parsed, the frame already due 5000 ms out still comes, and
		// then the gap goes back to 2000 ms.
		assertEquals(5, framesAfter(surface, 5000));
		assertEquals(5, framesAfter(surface, 1999));
		assertEquals(6, framesAfter(surface, 1));
	}
}
