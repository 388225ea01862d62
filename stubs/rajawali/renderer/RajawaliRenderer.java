// Stand-in for the Rajawali 3D engine's renderer (the engine is not served, and there is no GL
// context to drive here): it runs initScene once when the first surface comes, and between
// startRendering and stopRendering draws a frame at the frame rate on the main looper, once the
// scene exists, each visible child through its material.
package rajawali.renderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import rajawali.BaseObject3D;
import rajawali.Camera3D;
import rajawali.materials.TextureManager;

public class RajawaliRenderer {
	protected Context mContext;
	protected TextureManager mTextureManager = new TextureManager();
	protected Camera3D mCamera = new Camera3D();
	protected PostProcessingRenderer mPostProcessingRenderer = new PostProcessingRenderer();
	protected int mViewportWidth;
	protected int mViewportHeight;
	protected WallpaperService.Engine mEngine;
	protected SharedPreferences preferences;

	private final List<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	private final float[] mVPMatrix = new float[16];
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mFrameRate = 60;
	private int mFrameCount;
	private boolean mSceneInitialized;
	private boolean mFogEnabled;
	private boolean mUsesCoverageAa;

	private final Runnable mFrameTask = new Runnable() {
		public void run() {
			if (mSceneInitialized) {
				onDrawFrame(null);
			}
			mHandler.postDelayed(this, 1000 / mFrameRate);
		}
	};

	public RajawaliRenderer(Context context) {
		mContext = context;
	}

	public void setEngine(WallpaperService.Engine engine) {
		mEngine = engine;
	}

	public void setSharedPreferences(SharedPreferences prefs) {
		preferences = prefs;
	}

	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	public void setFogEnabled(boolean enabled) {
		mFogEnabled = enabled;
	}

	public void setUsesCoverageAa(boolean value) {
		mUsesCoverageAa = value;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewportWidth = width;
		mViewportHeight = height;
		GLES20.glViewport(0, 0, width, height);
		if (!mSceneInitialized) {
			initScene();
			mSceneInitialized = true;
		}
	}

	protected void initScene() {
	}

	public boolean getSceneInitialized() {
		return mSceneInitialized;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public void startRendering() {
		mHandler.removeCallbacks(mFrameTask);
		mHandler.post(mFrameTask);
	}

	public void stopRendering() {
		mHandler.removeCallbacks(mFrameTask);
	}

	public void onDrawFrame(GL10 glUnused) {
		// The clear colour is always opaque black here, while Rajawali's renderer clears to a
		// background colour set through a setter.
		GLES20.glClearColor(0, 0, 0, 1);
		// The coverage anti-aliasing flag is ignored here, while Rajawali's renderer also clears
		// the coverage buffer when that flag is set.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		mCamera.getViewProjectionMatrix(mVPMatrix, (float) mViewportWidth / mViewportHeight);
		for (BaseObject3D child : mChildren) {
			if (child.isVisible()) {
				child.render(mVPMatrix);
			}
		}
		mFrameCount++;
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
	}

	public void onTouchEvent(MotionEvent event) {
	}
}
