/*
 * Distorts the water texture by a scrolling lookup. updateParameters stores the time,
 * setShaderParams uploads it beside the inherited light colour, and the fragment shader does the
 * rest per pixel.
 */
package com.Cyvovo;

import android.opengl.GLES20;

/**
 * Water: the perturb lookup texture (added first), scrolled with time, offsets where the water
 * texture (added second) is read; tinted by the light colour.
 */
public class MaterialWater extends MaterialUnlitBasic {
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture0;\n" +
			"uniform sampler2D uTexture1;\n" +
			"uniform vec3 uLightColor;\n" +
			"uniform float uTime;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	vec2 perturb = texture2D(uTexture0, vTextureCoord + vec2(uTime * 0.02, uTime * 0.013)).rg - 0.5;\n" +
			"	vec4 color = texture2D(uTexture1, vTextureCoord + perturb * 0.04);\n" +
			"	gl_FragColor = vec4(color.rgb * uLightColor, color.a);\n" +
			"}\n";

	private float mTime;

	public MaterialWater() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public void updateParameters(float time) {
		mTime = time;
	}

	@Override
	protected void setShaderParams() {
		super.setShaderParams();
		GLES20.glUniform1f(getUniform("uTime"), mTime);
	}
}
