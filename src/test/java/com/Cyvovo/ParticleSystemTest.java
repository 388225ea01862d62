/*
 * Checks the particle maths on the systems as the renderer configures them. Starts lie within the
 * emission box around the emitter position, and one life span later every position repeats. Alpha
 * follows the sine fade, and the speed left after removing the drift equals the random part. A
 * second test checks that re-initialising replaces starts and base colours.
 */
package com.Cyvovo;

import static com.Cyvovo.StartedWallpaper.assertNear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import rajawali.math.Number3D;

/** The particle rules, through the systems as GrottoRenderer sets them up. */
@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
	/**
	 * Reads one of the renderer's static tuning vectors by name.
	 */
	private static Number3D tuning(String name) {
		return ReflectionHelpers.getStaticField(GrottoRenderer.class, name);
	}

	@Test
	public void particlesStartInTheBoxAndTravelAlongTheirVelocityWrappingAtTheirLifeSpan() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		// Fireflies: the random direction times 0.25.
		assertParticles(wallpaper.get("fireFlyParticleSystem"), tuning("fireFly_EmitterPos"),
				tuning("fireFly_EmitterSize"), new Number3D(), 0.25f, 10f);
		// Leaves: (-0.125, -0.75, 0) plus the random direction times 0.125, all times 2.
		assertParticles(wallpaper.get("leavesParticleSystem3"), tuning("leaves_EmitterPos"),
				tuning("leaves_EmitterSize"), new Number3D(-0.25f, -1.5f, 0f), 0.25f, 10.4f);
	}

	private static void assertParticles(ParticleSystem system, Number3D position, Number3D box, Number3D velocity,
			float randomSpeed, float lifeSpan) {
		// The system sits at the emitter position; particle offsets are relative to it.
		assertNear(position, ReflectionHelpers.getField(system, "mPosition"), 0f);
		system.setTime(3f);
		float[] positions = system.mPositions.clone();
		float[] alphas = system.mAlphas.clone();
		// Adding one life span leaves every age unchanged, so positions must repeat to float
		// tolerance.
		system.setTime(3f + lifeSpan);
		assertArrayEquals("each wraps at its life span", positions, system.mPositions, 1e-3f);
		for (int i = 0; i < system.mNumParticles; i++) {
			float age = (system.mPhases[i] * lifeSpan + 3f) % lifeSpan;
			assertEquals("fades in and out", Math.sin(Math.PI * age / lifeSpan), alphas[i], 1e-4f);
			float[] start = Arrays.copyOfRange(system.mStarts, i * 3, i * 3 + 3);
			assertTrue(Math.abs(start[0]) <= box.x / 2 && Math.abs(start[1]) <= box.y / 2 && Math.abs(start[2]) <= box.z / 2);
			// Very young particles are skipped, since dividing a tiny travel by a tiny age would
			// magnify float error.
			if (age > 0.1f) {
				// Travel per unit of age minus the drift leaves direction * weight * multiplier,
				// whose length is randomSpeed because the direction is a unit vector.
				float dx = (positions[i * 3] - start[0]) / age - velocity.x;
				float dy = (positions[i * 3 + 1] - start[1]) / age - velocity.y;
				float dz = (positions[i * 3 + 2] - start[2]) / age - velocity.z;
				assertEquals(randomSpeed, Math.sqrt(dx * dx + dy * dy + dz * dz), 1e-3f);
			}
		}
	}

	@Test
	public void eachReInitBuildsFreshParticlesAndRandomBaseColours() throws Exception {
		StartedWallpaper wallpaper = StartedWallpaper.shown(false);
		ParticleSystem_Firefly fireflies = wallpaper.get("fireFlyParticleSystem");
		// Each call draws new particles, so comparing two builds of the same count shows nothing
		// is reused.
		fireflies.setNumParticles(64);
		fireflies.setRandomizeBaseColor(true);
		float[] starts = fireflies.mStarts.clone();
		float[] colours = fireflies.mBaseColors.clone();
		assertEquals(64 * 3, starts.length);
		assertEquals(64 * 3, fireflies.mPositions.length);
		// Particles 0 and 1 would match in two channels only by chance.
		assertFalse("a colour per particle", colours[0] == colours[3] && colours[1] == colours[4]);

		fireflies.setNumParticles(64);
		fireflies.setRandomizeBaseColor(true);
		assertFalse(Arrays.equals(starts, fireflies.mStarts));
		assertFalse(Arrays.equals(colours, fireflies.mBaseColors));

		fireflies.setNumParticles(64);
		// Turning randomisation off resets every channel to white.
		fireflies.setRandomizeBaseColor(false);
		for (float channel : fireflies.mBaseColors) {
			assertEquals(1f, channel, 0f);
		}
	}
}
