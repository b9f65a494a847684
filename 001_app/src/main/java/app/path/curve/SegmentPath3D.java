/*
 * Builds one Vector3Holder for each consecutive pair of resampled points, plus a trailing entry at
 * the final point that reuses the last pair's direction. Each entry stores the start point in
 * position, the unit direction in rotation, the normalized up vector in pivot, and the normalized
 * cross product of rotation and pivot in scale. Because resample() rebuilds on every call here,
 * each buildSegments call evaluates the curve again.
 */
package app.path.curve;

import app.path.segment.Vector3Holder;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class SegmentPath3D extends ArcLengthCurve3D {
    public Vector3 up = new Vector3(0.0f, 1.0f, 0.0f);

    public final List<Vector3Holder> segments = new ArrayList<>();

    public SegmentPath3D () {}

    public SegmentPath3D (boolean closed, float spacing, Vector3 up) {
        super(closed, spacing);
        this.up = up;
    }

    public SegmentPath3D (List<Vector3> vectors, boolean closed, float spacing, Vector3 up) {
        super(vectors, closed, spacing);
        this.up = up;
    }

    public SegmentPath3D (List<Vector3> vectors, float spacing, Vector3 up) {
        super(vectors, spacing);
        this.up = up;
    }

    public SegmentPath3D (float spacing, Vector3 up) {
        super(spacing);
        this.up = up;
    }

    public List<Vector3Holder> buildSegments() {
        List<Vector3> samples = super.resample();

        segments.clear();

        // With fewer than two samples, neither this loop nor the trailing entry runs, and segments
        // stays empty.
        for (int i = 0; i < samples.size() - 1; i++) {
            Vector3 startPoint = samples.get(i);
            Vector3 endPoint = samples.get(i + 1);

            Vector3Holder segment = new Vector3Holder();
            // position refers to the sample object itself rather than a copy.
            segment.position = startPoint;
            segment.rotation = endPoint.subtract(startPoint).normalized();
            segment.pivot = up.normalized();
            // Example: rotation (1,0,0) with pivot (0,1,0) gives scale (0,0,1). A direction
            // parallel to up makes this cross product zero length before normalize.
            segment.scale = Vector3.cross(segment.rotation, segment.pivot);
            segment.scale.normalize();

            segments.add(segment);
        }

        // This part creates a place holder (a kind of fake segment) that makes possible to grab the "direction" of the last segment,
        // by calculating the direction of the last two points on the curve.
        if (samples.size() >= 2) {
            Vector3 p0 = samples.get(samples.size() - 2);
            Vector3 p1 = samples.get(samples.size() - 1);

            Vector3Holder placeholder = new Vector3Holder();
            placeholder.position = p1;
            placeholder.rotation = p1.subtract(p0).normalized();
            placeholder.pivot = up.normalized();
            placeholder.scale = Vector3.cross(placeholder.rotation, placeholder.pivot);
            placeholder.scale.normalize();

            segments.add(placeholder);
        }

        return segments;
    }
}
