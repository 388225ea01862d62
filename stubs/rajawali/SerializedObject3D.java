// Stand-in for the Rajawali 3D engine's serialized mesh (the engine is not served): the geometry
// arrays that a mesh in res/raw holds.
package rajawali;

import java.io.Serializable;

public class SerializedObject3D implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only vertices, texture coordinates and indices are kept, unlike Rajawali's serialized mesh,
	 * which also holds normals and colors.
	 */
	private final float[] mVertices;
	private final float[] mTextureCoords;
	private final short[] mIndices;

	public SerializedObject3D(float[] vertices, float[] textureCoords, short[] indices) {
		mVertices = vertices;
		mTextureCoords = textureCoords;
		mIndices = indices;
	}

	public float[] getVertices() {
		return mVertices;
	}

	public float[] getTextureCoords() {
		return mTextureCoords;
	}

	public short[] getIndices() {
		return mIndices;
	}
}
