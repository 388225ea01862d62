// Stand-in for the Rajawali 3D engine's texture handle (the engine is not served).
package rajawali.materials;

import rajawali.materials.TextureManager.TextureType;

public class TextureInfo {
	private final int mTextureId;
	private TextureType mTextureType;

	public TextureInfo(int textureId, TextureType textureType) {
		mTextureId = textureId;
		mTextureType = textureType;
	}

	public int getTextureId() {
		return mTextureId;
	}

	public void setTextureType(TextureType textureType) {
		mTextureType = textureType;
	}
}
