/*
 * Samples the inherited 3D curve with a point count taken from control-polygon length over
 * spacing. resample() rebuilds on every call regardless of lastSpacing, and resampleInto copies
 * the new list into a caller's list but returns the internal one.
 */
package app.path.curve;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.List;

public class ArcLengthCurve3D extends NurbsCurve3D {
    public float spacing = 0.5f;
    public List<Vector3> samples = null;

    public float lastSpacing = 0.0f;

    public ArcLengthCurve3D () {}

    public ArcLengthCurve3D (boolean closed, float spacing) {
        super(closed);
        this.spacing = spacing;
    }

    public ArcLengthCurve3D (List<Vector3> points, boolean closed, float spacing) {
        super(points, closed);
        this.spacing = spacing;
    }

    public ArcLengthCurve3D (List<Vector3> points, float spacing) {
        super(points);
        this.spacing = spacing;
    }

    public ArcLengthCurve3D (float spacing) {
        this.spacing = spacing;
    }

    /**
     * Note: The user must be aware that samples change when the spacing is changed.
     */

    public List<Vector3> resample() {
        lastSpacing = spacing;
        // The count is truncated toward zero, and a count of zero or less gives an empty list from
        // the inherited sampler.
        samples = super.sample((int) (computeLength() / spacing));
        return samples;
    }

    public List<Vector3> resampleInto(List<Vector3> destination) {
        resample();
        destination.clear();
        destination.addAll(samples);
        return samples;
    }

    public float getSpacing() {
        return spacing;
    }

    public final float computeLength() {
        float length = 0.0f;

        // Adds distance2 for each consecutive pair of control points; with fewer than two points
        // the length stays 0.
        for (int i = 0; i < size() - 1; i++) length += getPoint(i).distance2(getPoint(i + 1));

        return length;
    }

    public void setSpacing (float spacing) {
        this.spacing = spacing;
    }
}
