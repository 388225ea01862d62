/*
 * Checks GrottoRenderer through a started wallpaper. Scroll offsets and swipes set a 0 to 1 target
 * that the camera eases toward along its paths. Frames advance one clock shared by the materials
 * and particle systems. Preferences are read only when rendering restarts, and only with a paid
 * licence. Every test reads private renderer fields by name through StartedWallpaper.get, so a
 * renamed field fails here at run time, not at compile time.
 */
package com.Cyvovo;

import static com.Cyvovo.StartedWallpaper.assertNear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rajawali.Camera3D;
import rajawali.animation.CatmullRomPath3D;
import rajawali.math.Number3D;

/** The renderer through the started wallpaper: scroll, swipes, animation, preferences. */
@RunWith(RobolectricTestRunner.class)
public class GrottoRendererTest {
	/**
	 * Every lit material and leaf system. The leaf systems keep their light in mColor and the
	 * materials in mLightColor, which lightColor chooses by name prefix.
	 */
	private static final String[] LIT = {"landMat", "rocksMat", "bridgeMat", "treeMat", "backingMat", "waterMat",
			"mapleBranchMat", "nearFoliageMat", "lightShaftsMat", "leavesParticleSystem1", "leavesParticleSystem2",
			"leavesParticleSystem3"};

	/**
	 * Reads a static path point such as cameraPos2 by its field name.
	 */
	private static Number3D pathPoint(String name) {
		return ReflectionHelpers.getStaticField(GrottoRenderer.class, name);
	}

	/**
	 * Where the camera is easing to, on the paths' 0 to 1 scale.
	 */
	private static float target(StartedWallpaper wallpaper) {
		return wallpaper.get("cameraScrollOffsetTarget");
	}

	@Test
	public void scrollEasesTheCameraToTheOffsetsPointOnThePaths() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		Camera3D camera = wallpaper.get("mCamera");
		// Lets the scene build and settle at the starting target of 0.5 before any scroll.
		wallpaper.run(100);
		// -180 px on a 1080 px surface is 1/6 of the way: the paths' 2nd points.
		wallpaper.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -180, 0);
		// One frame's worth of time at about 30 frames a second.
		wallpaper.run(33);
		float current = wallpaper.get("cameraScrollOffsetCurrent");
		// From 0.5 toward 1/6, one frame covers a tenth of the gap: 0.5 - 0.1 * 0.3333 = 0.4667.
		assertEquals("one frame eases 0.1 of the way", 0.5f + 0.1f * (1f / 6f - 0.5f), current, 1e-5f);
		CatmullRomPath3D lookatPath = wallpaper.get("cameraLookatPath");
		// The look-at follows the path exactly. The position is checked loosely further down
		// because the handicam shakes it.
		assertNear(lookatPath.calculatePoint(current), camera.getLookAt(), 1e-4f);

		// Ten seconds lets the easing close the gap to within the tolerances below.
		wallpaper.run(10000);
		assertNear(pathPoint("cameraLookatPos2"), camera.getLookAt(), 1e-3f);
		// 0.031 allows for the default 0.03 handicam shake plus rounding.
		assertNear(pathPoint("cameraPos2"), camera.getPosition(), 0.031f);
	}

	@Test
	public void offsetsCountOnceTheSurfaceHasAWidthAndThenShutOutTouches() throws Exception {
		// Not shown yet, so the offsets below arrive before the surface has any width.
		StartedWallpaper wallpaper = new StartedWallpaper(false);
		wallpaper.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -180, 0);
		// The width arrives after the offsets, and the earlier -180 px is not applied afterwards.
		wallpaper.engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		wallpaper.engine.onVisibilityChanged(true);
		assertEquals("no width yet", 0.5f, target(wallpaper), 0f);

		// Offsets at x 0 are no real scroll: swipes still count.
		wallpaper.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		// A 100 px swipe to the left steps the target forward by one of six steps.
		wallpaper.drag(600, 500);
		assertEquals(0.5f + 1f / 6f, target(wallpaper), 1e-6f);

		// -540 px on 1080 is half the way, so the target is 0.5 again, and from here real offsets
		// rule.
		wallpaper.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -540, 0);
		assertEquals(0.5f, target(wallpaper), 1e-6f);
		wallpaper.drag(600, 500);
		assertEquals("touches are ignored", 0.5f, target(wallpaper), 1e-6f);

		// Hiding and showing again forgets the offsets seen, so swipes count until offsets arrive
		// again.
		wallpaper.restart();
		wallpaper.drag(600, 500);
		assertEquals("a new start waits for offsets again", 0.5f + 1f / 6f, target(wallpaper), 1e-6f);
	}

	@Test
	public void swipeLeftInPreviewMovesTheCameraAStepForward() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(true);
		// One left swipe from the midpoint, the 4th path points, moves to the 5th.
		wallpaper.drag(600, 500);
		wallpaper.run(10000);
		Camera3D camera = wallpaper.get("mCamera");
		assertNear(pathPoint("cameraLookatPos5"), camera.getLookAt(), 1e-3f);
		assertNear(pathPoint("cameraPos5"), camera.getPosition(), 0.031f);
	}

	@Test
	public void swipesStepOncePerTouchPastTwentyFivePixelsWithinTheEnds() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(true);
		// In preview, offsets do not shut out touches.
		wallpaper.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -540, 0);
		// 600 to 575 is exactly 25 px, which does not pass the threshold.
		wallpaper.drag(600, 575);
		assertEquals("25 px is no swipe", 0.5f, target(wallpaper), 1e-6f);
		// The first move passes at 26 px, and the later move in the same touch adds no second
		// step.
		wallpaper.drag(600, 574, 400, 200);
		assertEquals("one step a touch", 0.5f + 1f / 6f, target(wallpaper), 1e-6f);
		wallpaper.drag(500, 600);
		assertEquals("right steps back", 0.5f, target(wallpaper), 1e-6f);
		// Five steps from 0.5 would reach 1 + 1/3, but the target stops at 1.
		for (int i = 0; i < 5; i++) {
			wallpaper.drag(600, 500);
		}
		assertEquals(1f, target(wallpaper), 0f);
		// Eight steps back from 1 would reach -1/3, but the target stops at 0.
		for (int i = 0; i < 8; i++) {
			wallpaper.drag(500, 600);
		}
		assertEquals(0f, target(wallpaper), 0f);
	}

	@Test
	public void framesDriveTheAnimationByTheFrameClock() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		wallpaper.run(1000);
		float appTime = wallpaper.get("appTime");
		// 0.99 is 30 gaps of 0.033 s between those frames.
		assertEquals("31 frames, 33 ms apart", 0.99f, appTime, 1e-4f);
		// Every animated material and system receives the same appTime; the light shafts take it
		// as their pan.
		assertEquals(appTime, (float) ReflectionHelpers.getField(wallpaper.get("mapleBranchMat"), "mTime"), 0f);
		assertEquals(appTime, (float) ReflectionHelpers.getField(wallpaper.get("waterMat"), "mTime"), 0f);
		assertEquals(appTime, (float) ReflectionHelpers.getField(wallpaper.get("lightShaftsMat"), "mPan"), 0f);
		for (String system : new String[] {"fireFlyParticleSystem", "leavesParticleSystem1", "leavesParticleSystem2",
				"leavesParticleSystem3"}) {
			assertEquals(appTime, (float) ReflectionHelpers.getField(wallpaper.get(system), "mTime"), 0f);
		}

		// The 5 s spent hidden must not advance appTime, so the animation resumes where it stopped
		// instead of jumping.
		wallpaper.engine.onVisibilityChanged(false);
		wallpaper.run(5000);
		wallpaper.engine.onVisibilityChanged(true);
		wallpaper.run(1);
		assertEquals("a gap over 1 s counts none", appTime, (float) wallpaper.get("appTime"), 0f);

		// The handicam shakes the camera off the path by at most its amount, 0.03 by default.
		assertTrue(maxHandicamOffset(wallpaper) <= 0.03f + 1e-5f);
		// The lower bound shows the shake is actually running.
		assertTrue(maxHandicamOffset(wallpaper) > 0.001f);
	}

	/** The largest offset on any axis between the camera and its point on the path, over 2 s of frames. */
	private static float maxHandicamOffset(StartedWallpaper wallpaper) {
		Camera3D camera = wallpaper.get("mCamera");
		float max = 0f;
		for (int frame = 0; frame < 60; frame++) {
			wallpaper.run(33);
			Number3D onPath = wallpaper.get("cameraPosReal");
			Number3D position = camera.getPosition();
			max = Math.max(max, Math.max(Math.abs(position.x - onPath.x),
					Math.max(Math.abs(position.y - onPath.y), Math.abs(position.z - onPath.z))));
		}
		return max;
	}

	private static float[] lightColor(StartedWallpaper wallpaper, String lit) {
		// Leaf systems hold the light colour in mColor and the materials in mLightColor.
		return ReflectionHelpers.getField(wallpaper.get(lit), lit.startsWith("leaves") ? "mColor" : "mLightColor");
	}

	private static void assertLight(StartedWallpaper wallpaper, float[] expected) {
		for (String lit : LIT) {
			assertArrayEquals(lit, expected, lightColor(wallpaper, lit), 1e-6f);
		}
	}

	@Test
	public void preferencesApplyOnlyBehindThePaidLicenceAndAtEachStart() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Written while the wallpaper runs; only the restart that follows makes the renderer read
		// them.
		prefs.edit().putBoolean("FireflyEnabled", false).putString("FireflyNumber", "3").putInt("FireflyColor", 0xFF336699)
				.putBoolean("LeavesEnabled", false).putString("LeavesNumber", "3").putInt("LightColor", 0xFF204060)
				.putBoolean("HandicamEnabled", false).commit();
		wallpaper.restart();
		ParticleSystem_Firefly fireflies = wallpaper.get("fireFlyParticleSystem");
		ParticleSystem_Leaves leaves = wallpaper.get("leavesParticleSystem2");
		// Without a licence, the stored values are ignored: 256 fireflies, visible, and the
		// renderer's own light.
		assertEquals("unpaid: the defaults stay", 256, fireflies.mNumParticles);
		assertTrue(fireflies.isVisible());
		assertLight(wallpaper, new float[] {0.57254905f, 0.5176471f, 0.48235294f});

		// Turns on the paid licence; the following restart reads the stored preferences.
		wallpaper.renderer.setLicense(true);
		wallpaper.restart();
		// A FireflyNumber of "3" gives 1024 fireflies, and a LeavesNumber of "3" gives 14 leaves
		// per system.
		assertEquals(1024, fireflies.mNumParticles);
		assertFalse(fireflies.isVisible());
		// The colour int's red, green and blue bytes become the tint on a 0 to 1 scale, and its
		// alpha byte is not used.
		assertArrayEquals(new float[] {0x33 / 255f, 0x66 / 255f, 0x99 / 255f}, fireflies.mColor, 1e-6f);
		assertEquals(14, leaves.mNumParticles);
		assertFalse(leaves.isVisible());
		assertLight(wallpaper, new float[] {0x20 / 255f, 0x40 / 255f, 0x60 / 255f});
		Camera3D camera = wallpaper.get("mCamera");
		// With the handicam off, the camera sits exactly on its path point.
		Number3D onPath = wallpaper.get("cameraPosReal");
		assertNear(onPath, camera.getPosition(), 0f);

		// Changes are read when rendering starts again, not before.
		prefs.edit().putString("FireflyNumber", "0").putBoolean("FireflyRandomBaseColor", true)
				.putBoolean("LightRandomBaseColor", true).putBoolean("HandicamEnabled", true)
				.putString("HandicamAmount", "3").putString("HandicamSpeed", "3").commit();
		// Running frames alone does not re-read preferences, so the count stays 1024.
		wallpaper.run(100);
		assertEquals(1024, fireflies.mNumParticles);
		wallpaper.restart();
		// A FireflyNumber of "0" gives 64.
		assertEquals(64, fireflies.mNumParticles);
		// Particles 0 and 1 start at indices 0 and 3, so equal values there would suggest one
		// colour for all.
		assertNotEquals("random base colours", fireflies.mBaseColors[0], fireflies.mBaseColors[3], 0f);
		// With LightRandomBaseColor on, one random colour is shared by every lit material and
		// system.
		float[] random = lightColor(wallpaper, "landMat").clone();
		assertLight(wallpaper, random);
		// The vector length measures brightness: (0.5, 0.5, 0.5) has length about 0.87, inside the
		// range checked.
		float length = (float) Math.sqrt(random[0] * random[0] + random[1] * random[1] + random[2] * random[2]);
		assertTrue("a random light of 0.25 to 1: " + length, length >= 0.25f - 1e-5f && length <= 1f + 1e-5f);
		wallpaper.restart();
		// Only red is compared; a match would need the same random float twice.
		assertFalse("a new random light at each start", random[0] == lightColor(wallpaper, "landMat")[0]);
		prefs.edit().putBoolean("LightRandomBaseColor", false).commit();
		// Turning the random light off returns to the stored LightColor at the next start.
		wallpaper.restart();
		assertLight(wallpaper, new float[] {0x20 / 255f, 0x40 / 255f, 0x60 / 255f});
		float handicam = maxHandicamOffset(wallpaper);
		// HandicamAmount "3" and HandicamSpeed "3" give amount 0.09 and speed 10, so the shake
		// must exceed the default 0.03.
		assertTrue("amount 0.09 at speed 10: " + handicam, handicam > 0.03f && handicam <= 0.09f + 1e-5f);
	}
}
