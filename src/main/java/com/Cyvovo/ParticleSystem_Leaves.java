/*
 * Exposes the drift, the random weight and the shared colour of the particle system, so leaves
 * fall along one common direction.
 */
package com.Cyvovo;

import rajawali.math.Number3D;

/**
 * Falling leaves: each moves along the shared velocity vector plus its random direction times the
 * random part, lit by the scene's light colour like the meshes.
 */
public class ParticleSystem_Leaves extends ParticleSystem {
	public void setVelocityVector(Number3D velocityVector) {
		// Kept by reference and read only in setTime, so it takes effect on the next call.
		mVelocityVector = velocityVector;
	}

	public void setVelocityRandMul(float velocityRandMul) {
		mVelocityRandMul = velocityRandMul;
	}

	public void setMatLightColor(float r, float g, float b) {
		mColor[0] = r;
		mColor[1] = g;
		mColor[2] = b;
	}
}
