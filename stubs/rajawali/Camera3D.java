// Stand-in for the Rajawali 3D engine's camera (the engine is not served): a perspective camera
// that looks from its position at a point.
package rajawali;

import android.opengl.Matrix;

import rajawali.math.Number3D;

public class Camera3D {
	private final Number3D mPosition = new Number3D();
	private final Number3D mLookAt = new Number3D(0, 0, -1);
	private float mFieldOfView = 45f;
	private float mFarPlane = 120f;
	private final float[] mViewMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];

	public void setPosition(Number3D position) {
		setPosition(position.x, position.y, position.z);
	}

	public void setPosition(float x, float y, float z) {
		mPosition.x = x;
		mPosition.y = y;
		mPosition.z = z;
	}

	public Number3D getPosition() {
		return mPosition;
	}

	public void setLookAt(Number3D lookAt) {
		mLookAt.x = lookAt.x;
		mLookAt.y = lookAt.y;
		mLookAt.z = lookAt.z;
	}

	public Number3D getLookAt() {
		return mLookAt;
	}

	public void setFieldOfView(float fieldOfView) {
		mFieldOfView = fieldOfView;
	}

	public void setFarPlane(float farPlane) {
		mFarPlane = farPlane;
	}

	/** Writes projection times view into vpMatrix. */
	public void getViewProjectionMatrix(float[] vpMatrix, float aspectRatio) {
		Matrix.setLookAtM(mViewMatrix, 0, mPosition.x, mPosition.y, mPosition.z, mLookAt.x, mLookAt.y, mLookAt.z, 0, 1, 0);
		// The near plane is fixed at 1 here, while Rajawali's camera takes it from a settable
		// near-plane value.
		Matrix.perspectiveM(mProjectionMatrix, 0, mFieldOfView, aspectRatio, 1f, mFarPlane);
		Matrix.multiplyMM(vpMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
	}
}
