/*
 * Base of the unlit materials. A vertex shader passes position and texture coordinate through, and
 * a fragment shader multiplies the first texture by uLightColor. setShaderParams uploads a light
 * colour array. Subclasses pass their own shader pair through the protected constructor and call
 * super.setShaderParams before adding their own uniforms.
 */
package com.Cyvovo;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

/**
 * Unlit material: the diffuse texture times the scene's light colour.
 */
public class MaterialUnlitBasic extends AMaterial {
	protected static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	gl_Position = uMVPMatrix * aPosition;\n" +
			"	vTextureCoord = aTextureCoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture0;\n" +
			"uniform vec3 uLightColor;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	vec4 color = texture2D(uTexture0, vTextureCoord);\n" +
			"	gl_FragColor = vec4(color.rgb * uLightColor, color.a);\n" +
			"}\n";

	/**
	 * White by default, so an untinted material shows its texture unchanged. The array is final,
	 * so setMatLightColor changes it in place.
	 */
	protected final float[] mLightColor = {1.0f, 1.0f, 1.0f};

	public MaterialUnlitBasic() {
		this(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	protected MaterialUnlitBasic(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	public void setMatLightColor(float r, float g, float b) {
		mLightColor[0] = r;
		mLightColor[1] = g;
		mLightColor[2] = b;
	}

	@Override
	protected void setShaderParams() {
		// Uploads the three components as one vec3. The values held when this runs are the ones
		// drawn with, so a colour set between frames shows on the next draw.
		GLES20.glUniform3fv(getUniform("uLightColor"), 1, mLightColor, 0);
	}
}
