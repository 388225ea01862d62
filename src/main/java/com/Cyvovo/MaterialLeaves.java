/*
 * Adds a time-driven vertex sway to the masked unlit material. setTime only stores the value, and
 * setShaderParams uploads it as uTime after the inherited light colour. The leaves therefore move
 * only as often as the caller updates the time.
 */
package com.Cyvovo;

import android.opengl.GLES20;

/**
 * Masked foliage whose vertices sway with time; the sway grows with the height above the mesh's
 * origin, so the branch bends from its base.
 */
public class MaterialLeaves extends MaterialUnlitMasked {
	private static final String SWAY_VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform float uTime;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	vec4 position = aPosition;\n" +
			"	float sway = 0.02 * position.y;\n" +
			"	position.x += sin(uTime * 1.3 + position.z * 0.5) * sway;\n" +
			"	position.z += sin(uTime * 0.9 + position.x * 0.5) * sway;\n" +
			"	gl_Position = uMVPMatrix * position;\n" +
			"	vTextureCoord = aTextureCoord;\n" +
			"}\n";

	private float mTime;

	public MaterialLeaves() {
		super(SWAY_VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public void setTime(float time) {
		mTime = time;
	}

	@Override
	protected void setShaderParams() {
		// Keeps the inherited upload; without it the light colour would not reach this shader.
		super.setShaderParams();
		GLES20.glUniform1f(getUniform("uTime"), mTime);
	}
}
