/*
 * Pans the light-shaft texture sideways by a caller-set value and tints it with the light colour.
 * setPan only stores the value, and setShaderParams uploads it as uPan after the inherited light
 * colour.
 */
package com.Cyvovo;

import android.opengl.GLES20;

/**
 * Light shafts: the texture's coordinates panned sideways with the pan value, tinted by the light
 * colour. GrottoRenderer draws them additively.
 */
public class MaterialLightShafts extends MaterialUnlitBasic {
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture0;\n" +
			"uniform vec3 uLightColor;\n" +
			"uniform float uPan;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	vec4 color = texture2D(uTexture0, vTextureCoord + vec2(uPan * 0.01, 0.0));\n" +
			"	gl_FragColor = vec4(color.rgb * uLightColor, color.a);\n" +
			"}\n";

	private float mPan;

	public MaterialLightShafts() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public void setPan(float pan) {
		mPan = pan;
	}

	@Override
	protected void setShaderParams() {
		super.setShaderParams();
		GLES20.glUniform1f(getUniform("uPan"), mPan);
	}
}
