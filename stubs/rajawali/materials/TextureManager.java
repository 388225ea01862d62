// Stand-in for the Rajawali 3D engine's texture manager (the engine is not served): uploads a
// bitmap as a GL texture and hands back its handle.
package rajawali.materials;

import java.nio.ByteBuffer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class TextureManager {
	public enum TextureType {
		DIFFUSE, LOOKUP
	}

	public TextureInfo addTexture(Bitmap bitmap) {
		return addTexture(bitmap, TextureType.DIFFUSE);
	}

	public TextureInfo addTexture(Bitmap bitmap, TextureType textureType) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		return new TextureInfo(ids[0], textureType);
	}
}

