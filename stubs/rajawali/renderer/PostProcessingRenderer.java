// Stand-in for the Rajawali 3D engine's post-processing pass (the engine is not served): it only
// keeps whether it is on; this stand-in applies no effect.
package rajawali.renderer;

public class PostProcessingRenderer {
	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
