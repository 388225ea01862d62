// Stand-in for the Rajawali 3D engine's live wallpaper service (the engine is not served): its
// engine hands the renderer itself and the preferences, turns touch events on, and passes on the
// surface size, visibility, offsets and touches.
package rajawali.wallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rajawali.renderer.RajawaliRenderer;

public abstract class Wallpaper extends WallpaperService {
	protected class WallpaperEngine extends Engine {
		private final SharedPreferences mPreferences;
		private final RajawaliRenderer mRenderer;

		public WallpaperEngine(SharedPreferences preferences, RajawaliRenderer renderer) {
			mPreferences = preferences;
			mRenderer = renderer;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mRenderer.setEngine(this);
			mRenderer.setSharedPreferences(mPreferences);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderer.onSurfaceChanged(null, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				mRenderer.startRendering();
			} else {
				mRenderer.stopRendering();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			mRenderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mRenderer.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			mRenderer.stopRendering();
			super.onDestroy();
		}
	}
}
