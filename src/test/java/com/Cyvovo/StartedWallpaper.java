/*
 * Test harness that drives a GrottoWallpaper engine through the calls the system would make, on
 * Robolectric's main looper. The constructor creates the engine's wrapper without running its
 * constructor, sets only its preview flag, then calls onCreate. shown adds a surface and
 * visibility, run advances the looper clock so that the frames due in that span draw, and get
 * reads renderer fields by name.
 */
package com.Cyvovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import rajawali.math.Number3D;
import sun.misc.Unsafe;

/**
 * Drives the wallpaper as the wallpaper manager does: creates the service, asks it for an engine,
 * attaches it (as a preview or not) and creates it; then surface, visibility, offsets, touches,
 * and frames on the main looper's clock.
 */
final class StartedWallpaper {
	final WallpaperService.Engine engine;
	final GrottoRenderer renderer;

	/** Attached and created, with no surface yet. */
	StartedWallpaper(boolean preview) throws Exception {
		engine = Robolectric.setupService(GrottoWallpaper.class).onCreateEngine();
		// The wrapper class is hidden, so it is found by name; allocateInstance creates one
		// without a constructor, and only mIsPreview is given a value.
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		java.lang.reflect.Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		// The wrapper must be in place before onCreate and before anything that asks whether the
		// engine is a preview.
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(null);
		// Taken from the engine after onCreate; get depends on it from here on.
		renderer = ReflectionHelpers.getField(engine, "mRenderer");
	}

	/** Attached, created, given a 1080x1920 surface and shown. */
	static StartedWallpaper shown(boolean preview) throws Exception {
		StartedWallpaper wallpaper = new StartedWallpaper(preview);
		// 1080 px wide; the tests' pixel examples, such as -180 being a sixth of the way, assume
		// this width.
		wallpaper.engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		wallpaper.engine.onVisibilityChanged(true);
		return wallpaper;
	}

	void run(long millis) {
		// Advances the main looper's clock and runs every message due in that span, including
		// posted frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hides and shows the wallpaper again, which restarts rendering. */
	void restart() {
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// Runs 100 ms so the restarted rendering has drawn frames before the caller checks
		// anything.
		run(100);
	}

	/**
	 * One touch at y 500: down at fromX, a move to each toX in turn, and up at the last one, all
	 * with one timestamp. At least one toX is required.
	 */
	void drag(float fromX, float... toX) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		for (float x : toX) {
			engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 500, 0));
		}
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX[toX.length - 1], 500, 0));
	}

	static void assertNear(Number3D expected, Number3D actual, float tolerance) {
		assertEquals(expected.x, actual.x, tolerance);
		assertEquals(expected.y, actual.y, tolerance);
		assertEquals(expected.z, actual.z, tolerance);
	}

	/** A field of the renderer or of its engine stand-in, such as "objLand" or "mChildren". */
	<T> T get(String field) {
		// Reads from the renderer object, so fields declared in its superclasses, such as
		// mChildren, are reached by the same call.
		return ReflectionHelpers.getField(renderer, field);
	}
}
