/*
 * Alpha-tested version of the unlit material: fragments with texture alpha below 0.5 are
 * discarded, so cut-out foliage needs no blending. MaterialLeaves reuses this fragment shader
 * through the protected constructor.
 */
package com.Cyvovo;

/**
 * Unlit material for cut-out foliage: like MaterialUnlitBasic, dropping fragments of low alpha.
 */
public class MaterialUnlitMasked extends MaterialUnlitBasic {
	protected static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture0;\n" +
			"uniform vec3 uLightColor;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"	vec4 color = texture2D(uTexture0, vTextureCoord);\n" +
			"	if (color.a < 0.5) discard;\n" +
			"	gl_FragColor = vec4(color.rgb * uLightColor, color.a);\n" +
			"}\n";

	public MaterialUnlitMasked() {
		this(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	protected MaterialUnlitMasked(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
