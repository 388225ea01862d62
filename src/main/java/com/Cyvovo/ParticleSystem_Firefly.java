/*
 * Adds per-particle base colours and a settable tint to the particle system; draw multiplies the
 * two per channel.
 */
package com.Cyvovo;

/**
 * Fireflies: each moves along its random direction times the velocity multiplier, coloured by the
 * tint times its base colour, which is white, or its own random colour when asked.
 */
public class ParticleSystem_Firefly extends ParticleSystem {
	private boolean mRandomizeBaseColor;
	protected float[] mBaseColors = new float[0];

	@Override
	public void setNumParticles(int numParticles) {
		super.setNumParticles(numParticles);
		// Rebuilds the base colours for the new count, since the old array would be the wrong
		// length; the last randomize choice is kept.
		setRandomizeBaseColor(mRandomizeBaseColor);
	}

	/** Gives every particle a new random base colour when true, and all white when false. */
	public void setRandomizeBaseColor(boolean randomizeBaseColor) {
		mRandomizeBaseColor = randomizeBaseColor;
		// Each channel is drawn separately from [0, 1), so a random colour may come out dark or
		// grey.
		mBaseColors = new float[mNumParticles * 3];
		for (int i = 0; i < mBaseColors.length; i++) {
			mBaseColors[i] = randomizeBaseColor ? mRandom.nextFloat() : 1.0f;
		}
	}

	public void setColorTint(float r, float g, float b) {
		mColor[0] = r;
		mColor[1] = g;
		mColor[2] = b;
	}

	@Override
	protected float getBaseColor(int particle, int channel) {
		// Relies on mBaseColors matching the current count, which the override of setNumParticles
		// keeps.
		return mBaseColors[particle * 3 + channel];
	}
}
