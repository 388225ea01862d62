// Stand-in for the Rajawali 3D engine's Catmull-Rom path (the engine is not served): a uniform
// Catmull-Rom spline through every point added.
package rajawali.animation;

import java.util.ArrayList;
import java.util.List;

import rajawali.math.Number3D;

public class CatmullRomPath3D {
	private final List<Number3D> mPoints = new ArrayList<Number3D>();

	public void addPoint(Number3D point) {
		mPoints.add(point);
	}

	/**
	 * t from 0 to 1 is spread evenly over the segments between the points, so with n points
	 * t = k / (n - 1) lands on point k. The end points are repeated as the outer control points.
	 */
	public Number3D calculatePoint(float t) {
		// Every point is passed through here, unlike Rajawali's Catmull-Rom path, which treats its
		// first and last points only as control points and needs at least four.
		int segments = mPoints.size() - 1;
		float scaled = Math.min(1f, Math.max(0f, t)) * segments;
		int segment = Math.min((int) scaled, segments - 1);
		float u = scaled - segment;
		Number3D p0 = point(segment - 1), p1 = point(segment), p2 = point(segment + 1), p3 = point(segment + 2);
		return new Number3D(spline(p0.x, p1.x, p2.x, p3.x, u), spline(p0.y, p1.y, p2.y, p3.y, u),
				spline(p0.z, p1.z, p2.z, p3.z, u));
	}

	private Number3D point(int index) {
		return mPoints.get(Math.min(mPoints.size() - 1, Math.max(0, index)));
	}

	private static float spline(float p0, float p1, float p2, float p3, float u) {
		return 0.5f * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u
				+ (3 * p1 - p0 - 3 * p2 + p3) * u * u * u);
	}
}
