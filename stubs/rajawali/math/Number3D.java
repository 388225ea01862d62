// Stand-in for the Rajawali 3D engine's vector class (the engine is not served): only what the
// project calls.
package rajawali.math;

public class Number3D {
	public float x;
	public float y;
	public float z;

	public Number3D() {
	}

	public Number3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Scales the vector to unit length; a zero vector is left as it is. */
	public void normalize() {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length != 0) {
			x /= length;
			y /= length;
			z /= length;
		}
	}
}
