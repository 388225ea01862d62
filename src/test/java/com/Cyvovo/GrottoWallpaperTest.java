/*
 * Starts the wallpaper as a non-preview engine, runs two seconds of frames and checks the built
 * scene. It checks the children's fixed draw order and that each mesh is bound to its material
 * with a created program and loaded textures. It also checks that the water's lookup texture comes
 * before its diffuse one, that the camera sits at the paths' midpoint, and that frames run at
 * about 30 a second. It then checks that a second surface change does not rebuild the scene and
 * that a hidden wallpaper draws nothing.
 */
package com.Cyvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import rajawali.BaseObject3D;
import rajawali.Camera3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager.TextureType;
import rajawali.math.Number3D;

/**
 * The README's start command: starts the wallpaper as the wallpaper manager does, lets
 * two seconds of frames run and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GrottoWallpaperTest {
	/**
	 * The renderer's children in draw order, compared by identity position by position, so any
	 * added or reordered object must change here too.
	 */
	private static final String[] RENDER_ORDER = {"objMapleBranch", "objNearFoliage", "objTree", "objRocks", "objLand",
			"objBridge", "objWater", "objBacking", "fireFlyParticleSystem", "objLightShafts", "leavesParticleSystem1",
			"leavesParticleSystem2", "leavesParticleSystem3"};
	/**
	 * Pairs of mesh field and material field. The particle systems are left out because
	 * ParticleSystem builds their materials itself.
	 */
	private static final String[][] MESH_MATERIALS = {{"objLand", "landMat"}, {"objRocks", "rocksMat"},
			{"objBridge", "bridgeMat"}, {"objTree", "treeMat"}, {"objBacking", "backingMat"}, {"objWater", "waterMat"},
			{"objMapleBranch", "mapleBranchMat"}, {"objNearFoliage", "nearFoliageMat"},
			{"objLightShafts", "lightShaftsMat"}};

	@Test
	public void startsAndShowsTheScene() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		wallpaper.run(2000);

		List<BaseObject3D> children = wallpaper.get("mChildren");
		assertEquals(RENDER_ORDER.length, children.size());
		for (int i = 0; i < RENDER_ORDER.length; i++) {
			assertSame(RENDER_ORDER[i], wallpaper.get(RENDER_ORDER[i]), children.get(i));
		}
		for (String[] meshMaterial : MESH_MATERIALS) {
			AMaterial material = wallpaper.get(meshMaterial[1]);
			assertSame(material, ReflectionHelpers.getField(wallpaper.get(meshMaterial[0]), "mMaterial"));
			// In GL, 0 names no program, so a non-zero id shows the shader program was created.
			assertNotEquals("drawn through its material", 0, (int) ReflectionHelpers.getField(material, "mProgram"));
			List<TextureInfo> textures = ReflectionHelpers.getField(material, "mTextureInfoList");
			// The water alone carries two textures; every other mesh has one.
			assertEquals(meshMaterial[1].equals("waterMat") ? 2 : 1, textures.size());
			for (TextureInfo texture : textures) {
				assertNotEquals(0, texture.getTextureId());
			}
		}
		List<TextureInfo> waterTextures = ReflectionHelpers.getField(wallpaper.get("waterMat"), "mTextureInfoList");
		// The order matters because MaterialWater samples the lookup as uTexture0 and the water as
		// uTexture1.
		assertEquals(TextureType.LOOKUP, ReflectionHelpers.getField(waterTextures.get(0), "mTextureType"));
		assertEquals(TextureType.DIFFUSE, ReflectionHelpers.getField(waterTextures.get(1), "mTextureType"));

		// The camera starts at the paths' midpoint, their 4th points, shaken by at most the handicam amount.
		Camera3D camera = wallpaper.get("mCamera");
		StartedWallpaper.assertNear(new Number3D(27.238f, 6.447f, -11.528f), camera.getLookAt(), 1e-3f);
		// The position tolerance allows for the default 0.03 handicam shake.
		StartedWallpaper.assertNear(new Number3D(22.282f, 4.690f, 45.282f), camera.getPosition(), 0.031f);

		int frames = wallpaper.get("mFrameCount");
		// Allows two frames either side of 60 for timing at the ends of the window.
		assertTrue("30 fps for 2 s: " + frames, frames >= 58 && frames <= 62);
		Number3D position = camera.getPosition();
		System.out.println("objects drawn: " + children.size() + ", camera position: " + position.x + ", "
				+ position.y + ", " + position.z + ", frames drawn in 2 s: " + frames);

		// A new size on the same engine must reuse the scene; otherwise the child count would
		// grow.
		wallpaper.engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080);
		assertEquals("the scene is built once", RENDER_ORDER.length, ((List<?>) wallpaper.get("mChildren")).size());
		wallpaper.engine.onVisibilityChanged(false);
		// The frame count must stay put while the wallpaper is hidden.
		wallpaper.run(1000);
		assertEquals("no frames while hidden", frames, (int) wallpaper.get("mFrameCount"));
	}
}
