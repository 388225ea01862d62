// Stand-in for the Rajawali 3D engine's scene object (the engine is not served): a mesh at a
// position, drawn through its material with its own blending and depth-write state.
package rajawali;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import rajawali.materials.AMaterial;
import rajawali.math.Number3D;

public class BaseObject3D {
	protected final Number3D mPosition = new Number3D();
	protected AMaterial mMaterial;
	private final float[] mMVPMatrix = new float[16];
	private FloatBuffer mVertices;
	private FloatBuffer mTextureCoords;
	private ShortBuffer mIndices;
	private int mNumIndices;
	private boolean mVisible = true;
	private boolean mBlendingEnabled;
	private boolean mTransparent;
	private boolean mDepthMaskEnabled = true;
	private int mBlendFuncSFactor = GLES20.GL_SRC_ALPHA;
	private int mBlendFuncDFactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;

	public BaseObject3D() {
	}

	public BaseObject3D(SerializedObject3D ser) {
		mVertices = floatBuffer(ser.getVertices());
		mTextureCoords = floatBuffer(ser.getTextureCoords());
		mNumIndices = ser.getIndices().length;
		mIndices = ByteBuffer.allocateDirect(mNumIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(ser.getIndices()).position(0);
	}

	protected static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Draws the object through its material; vpMatrix is the camera's projection times view. */
	public void render(float[] vpMatrix) {
		if (mBlendingEnabled || mTransparent) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(mBlendFuncSFactor, mBlendFuncDFactor);
		} else {
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		GLES20.glDepthMask(mDepthMaskEnabled);
		// Only the translation goes into the matrix here, while Rajawali's object also builds
		// rotation and scale into its model matrix and renders its own children.
		Matrix.translateM(mMVPMatrix, 0, vpMatrix, 0, mPosition.x, mPosition.y, mPosition.z);
		mMaterial.useProgram();
		mMaterial.setMVPMatrix(mMVPMatrix);
		draw();
	}

	protected void draw() {
		mMaterial.setAttribute("aPosition", 3, mVertices);
		mMaterial.setAttribute("aTextureCoord", 2, mTextureCoords);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mNumIndices, GLES20.GL_UNSIGNED_SHORT, mIndices);
	}

	public void setMaterial(AMaterial material) {
		mMaterial = material;
	}

	public void setPosition(Number3D position) {
		mPosition.x = position.x;
		mPosition.y = position.y;
		mPosition.z = position.z;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setBlendingEnabled(boolean blendingEnabled) {
		mBlendingEnabled = blendingEnabled;
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}

	public void setDepthMaskEnabled(boolean depthMaskEnabled) {
		mDepthMaskEnabled = depthMaskEnabled;
	}

	public void setBlendFunc(int sFactor, int dFactor) {
		mBlendFuncSFactor = sFactor;
		mBlendFuncDFactor = dFactor;
	}
}
