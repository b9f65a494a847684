/*
 * Builds a frame for each sample along the resampled curve. For each consecutive pair of samples,
 * a Vector2Holder stores the start point in center and the unit direction in min. Its max holds
 * the x and z of a Vector3.triangleNormal computed from that direction, lifted to the XZ plane,
 * and the up vector. A trailing entry at the last sample repeats the last pair's direction, so n
 * samples give n entries when n is at least 2, and none otherwise.
 */
package app.path.curve;

import app.path.segment.Vector2Holder;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class SegmentPath2D extends ArcLengthCurve2D {
    public final Vector3 up = new Vector3(0.0f, 1.0f, 0.0f);
    public final Vector3 scratch = new Vector3();

    public final List<Vector2Holder> segments = new ArrayList<>();

    public SegmentPath2D () {}

    public SegmentPath2D (boolean closed, float spacing) { super(closed, spacing); }

    public SegmentPath2D (List<Vector2> vectors, boolean closed, float spacing) { super(vectors, closed, spacing); }

    public SegmentPath2D (List<Vector2> vectors, float spacing) { super(vectors, spacing); }

    public SegmentPath2D (float spacing) { super(spacing); }

    public List<Vector2Holder> buildSegments() {
        List<Vector2> samples = super.resample();

        segments.clear();

        for (int i = 0; i < samples.size() - 1; i++) {
            Vector2 startPoint = samples.get(i);
            Vector2 endPoint = samples.get(i + 1);

            Vector2Holder segment = new Vector2Holder();
            // center holds the sample object itself, not a copy, so it is shared with the cached
            // sample list.
            segment.center = startPoint;
            segment.min = endPoint.subtract(startPoint).normalized();
            // scratch is passed as the first argument, and max is then a new Vector2 made from the
            // returned x and z.
            Vector3 normal = Vector3.triangleNormal(scratch, new Vector3(segment.min.x, 0.0f, segment.min.y), up);
            segment.max = new Vector2(normal.getX(), normal.getZ());

            segments.add(segment);
        }

        // This part creates a place holder (a kind of fake segment) that makes possible to grab the "direction" of the last segment,
        // by calculating the direction of the last two points on the curve.
        if (samples.size() >= 2) {
            Vector2 p0 = samples.get(samples.size() - 2);
            Vector2 p1 = samples.get(samples.size() - 1);

            Vector2Holder placeholder = new Vector2Holder();
            placeholder.center = p1;
            placeholder.min = p1.subtract(p0).normalized();
            Vector3 normal = Vector3.triangleNormal(scratch, new Vector3(placeholder.min.x, 0.0f, placeholder.min.y), up);
            placeholder.max = new Vector2(normal.getX(), normal.getZ());

            segments.add(placeholder);
        }

        return segments;
    }
}
