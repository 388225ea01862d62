// Stand-in for the Rajawali 3D engine's material base class (the engine is not served): a GLSL ES
// 2.0 program built on first use, with the textures added bound as uTexture0, uTexture1, ...
package rajawali.materials;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import android.opengl.GLES20;

public class AMaterial {
	protected final List<TextureInfo> mTextureInfoList = new ArrayList<TextureInfo>();
	private final String mVertexShader;
	private final String mFragmentShader;
	private int mProgram;

	public AMaterial(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	public void addTexture(TextureInfo textureInfo) {
		mTextureInfoList.add(textureInfo);
	}

	public void useProgram() {
		if (mProgram == 0) {
			mProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, mVertexShader));
			GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShader));
			// Compile and link status are never checked here, while Rajawali's material checks
			// both and logs failures.
			GLES20.glLinkProgram(mProgram);
		}
		GLES20.glUseProgram(mProgram);
		for (int i = 0; i < mTextureInfoList.size(); i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureInfoList.get(i).getTextureId());
			GLES20.glUniform1i(getUniform("uTexture" + i), i);
		}
		setShaderParams();
	}

	/** Pushes the material's own uniforms; called each time the material is used. */
	protected void setShaderParams() {
	}

	public void setMVPMatrix(float[] mvpMatrix) {
		GLES20.glUniformMatrix4fv(getUniform("uMVPMatrix"), 1, false, mvpMatrix, 0);
	}

	public void setAttribute(String name, int size, FloatBuffer values) {
		int location = GLES20.glGetAttribLocation(mProgram, name);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, values);
	}

	protected int getUniform(String name) {
		return GLES20.glGetUniformLocation(mProgram, name);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
