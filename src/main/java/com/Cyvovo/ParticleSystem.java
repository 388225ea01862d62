/*
 * Simulates particles on the CPU and draws them as textured points. setNumParticles draws random
 * starts, directions and phases. setTime recomputes every offset and alpha from those and the
 * velocity settings. draw builds RGBA per particle from the shared colour, base colour and alpha,
 * copies both arrays into buffers and issues one point draw. Velocity, multiplier and life span
 * are read only inside setTime; emission size is read only in setNumParticles, which also calls
 * setTime, so size must be set before it.
 */
package com.Cyvovo;

import java.nio.FloatBuffer;
import java.util.Random;

import android.opengl.GLES20;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.math.Number3D;

/**
 * Point-sprite particles. Each particle starts at a random point inside the emission box centred
 * on the object's position, with a random phase in its life and a random direction. Its velocity
 * is (velocity vector + direction * random part) * multiplier; at time t its age is its phase
 * plus t, wrapped by the life span, and it has travelled along its velocity for that age, fading
 * in and out at the ends of its life.
 */
public class ParticleSystem extends BaseObject3D {
	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform float uPointSize;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aColor;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"	gl_Position = uMVPMatrix * aPosition;\n" +
			"	gl_PointSize = uPointSize / gl_Position.w;\n" +
			"	vColor = aColor;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture0;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"	gl_FragColor = texture2D(uTexture0, gl_PointCoord) * vColor;\n" +
			"}\n";

	/**
	 * Shared with subclasses, which draw their base colours from it.
	 */
	protected final Random mRandom = new Random();
	/** The colour every particle is tinted or lit with. */
	protected final float[] mColor = {1.0f, 1.0f, 1.0f};
	/**
	 * Constant drift added to every particle's random part. It is zero here, so a plain system
	 * moves only along its directions.
	 */
	protected Number3D mVelocityVector = new Number3D();
	/**
	 * Weight of each unit direction: the random part's speed before mVelocityMul.
	 */
	protected float mVelocityRandMul = 1.0f;
	/**
	 * Full extent of the box on each axis; starts fall within half of it either side of the
	 * object's position.
	 */
	private Number3D mEmissionSize = new Number3D();
	private float mVelocityMul = 1.0f;
	/**
	 * Length of one cycle in time units. A zero makes the % in setTime give NaN.
	 */
	private float mLifeSpan = 1.0f;
	private float mPointSize = 1.0f;
	/**
	 * Last time given to setTime, reused when setNumParticles rebuilds, so new particles appear at
	 * the same moment.
	 */
	private float mTime;

	protected int mNumParticles;
	/** Per particle: start offset from the object's position, direction, phase (a fraction of its life). */
	protected float[] mStarts = new float[0];
	protected float[] mDirections = new float[0];
	protected float[] mPhases = new float[0];
	/** Per particle, as of the last setTime: offset from the object's position, and alpha. */
	protected float[] mPositions = new float[0];
	protected float[] mAlphas = new float[0];
	/**
	 * RGBA per particle, rebuilt in draw from mColor, the base colour and mAlphas.
	 */
	private float[] mColors = new float[0];
	/**
	 * Made from the arrays in setNumParticles; draw refills them from the arrays each frame.
	 */
	private FloatBuffer mPositionBuffer;
	private FloatBuffer mColorBuffer;

	public ParticleSystem() {
		// An anonymous shader pair whose only extra uniform is the point size, read from this
		// system whenever the material sets its parameters.
		setMaterial(new AMaterial(VERTEX_SHADER, FRAGMENT_SHADER) {
			@Override
			protected void setShaderParams() {
				GLES20.glUniform1f(getUniform("uPointSize"), mPointSize);
			}
		});
	}

	public void setParticleTexture(TextureInfo textureInfo) {
		mMaterial.addTexture(textureInfo);
	}

	public void setEmissionSize(Number3D emissionSize) {
		mEmissionSize = emissionSize;
	}

	/** Builds numParticles new particles, replacing any there were. */
	public void setNumParticles(int numParticles) {
		mNumParticles = numParticles;
		// Every array is replaced rather than resized, so old particles are dropped entirely. A
		// count of zero leaves empty arrays and draws nothing.
		mStarts = new float[numParticles * 3];
		mDirections = new float[numParticles * 3];
		mPhases = new float[numParticles];
		mPositions = new float[numParticles * 3];
		mAlphas = new float[numParticles];
		mColors = new float[numParticles * 4];
		// Rebuilt alongside the arrays, since draw puts the whole arrays into them each frame.
		mPositionBuffer = floatBuffer(mPositions);
		mColorBuffer = floatBuffer(mColors);
		for (int i = 0; i < numParticles; i++) {
			// Three Gaussian components, once normalised, give directions spread evenly over the
			// sphere; uniform components would favour the cube's corners.
			Number3D direction = new Number3D((float) mRandom.nextGaussian(), (float) mRandom.nextGaussian(),
					(float) mRandom.nextGaussian());
			direction.normalize();
			mDirections[i * 3] = direction.x;
			mDirections[i * 3 + 1] = direction.y;
			mDirections[i * 3 + 2] = direction.z;
			// nextFloat is in [0, 1), so subtracting 0.5 and scaling by the size centres the start
			// on the position: a size of 4 gives -2 up to just under 2.
			mStarts[i * 3] = (mRandom.nextFloat() - 0.5f) * mEmissionSize.x;
			mStarts[i * 3 + 1] = (mRandom.nextFloat() - 0.5f) * mEmissionSize.y;
			mStarts[i * 3 + 2] = (mRandom.nextFloat() - 0.5f) * mEmissionSize.z;
			// A phase in [0, 1) spreads the particles over their life, so the system starts
			// mid-cycle rather than with every age at 0.
			mPhases[i] = mRandom.nextFloat();
		}
		// Fills positions and alphas at once, so a draw before the next setTime shows the new
		// particles rather than zeros.
		setTime(mTime);
	}

	public void setVelocityMul(float velocityMul) {
		mVelocityMul = velocityMul;
	}

	public void setLifeSpan(float lifeSpan) {
		mLifeSpan = lifeSpan;
	}

	public void setPointSize(float pointSize) {
		mPointSize = pointSize;
	}

	public void setTime(float time) {
		mTime = time;
		for (int i = 0; i < mNumParticles; i++) {
			// Java's % keeps the dividend's sign, so a negative time can give a negative age.
			// Example: life 10, phase 0.3, time 12 gives (3 + 12) % 10 = 5.
			float age = (mPhases[i] * mLifeSpan + time) % mLifeSpan;
			// Offset is start + (drift + direction * weight) * multiplier * age. With drift 0,
			// weight 1, multiplier 0.25 and age 5, a unit direction carries the particle 1.25
			// units.
			mPositions[i * 3] = mStarts[i * 3] + (mVelocityVector.x + mDirections[i * 3] * mVelocityRandMul) * mVelocityMul * age;
			mPositions[i * 3 + 1] = mStarts[i * 3 + 1] + (mVelocityVector.y + mDirections[i * 3 + 1] * mVelocityRandMul) * mVelocityMul * age;
			mPositions[i * 3 + 2] = mStarts[i * 3 + 2] + (mVelocityVector.z + mDirections[i * 3 + 2] * mVelocityRandMul) * mVelocityMul * age;
			// sin(pi * age / life) is 0 at birth and death and 1 at mid-life: age 5 of 10 gives 1,
			// and age 2.5 gives about 0.71.
			mAlphas[i] = (float) Math.sin(Math.PI * age / mLifeSpan);
		}
	}

	/** The particle's own base colour, which the shared colour multiplies; white unless a system gives one. */
	protected float getBaseColor(int particle, int channel) {
		return 1.0f;
	}

	@Override
	protected void draw() {
		// Colours are rebuilt on every draw, so changes to mColor or the base colours show on the
		// next frame without a new setTime.
		for (int i = 0; i < mNumParticles; i++) {
			for (int channel = 0; channel < 3; channel++) {
				mColors[i * 4 + channel] = mColor[channel] * getBaseColor(i, channel);
			}
			// Alpha comes from the last setTime, not from the colour settings.
			mColors[i * 4 + 3] = mAlphas[i];
		}
		// put advances the buffer's position, and position(0) rewinds it. The attribute then reads
		// from the first particle, and the next put starts at 0 again.
		mPositionBuffer.put(mPositions).position(0);
		mColorBuffer.put(mColors).position(0);
		mMaterial.setAttribute("aPosition", 3, mPositionBuffer);
		mMaterial.setAttribute("aColor", 4, mColorBuffer);
		// One call draws every particle as a point, in the order of the arrays.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mNumParticles);
	}
}
