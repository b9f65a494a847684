/*
 * Turns the inherited curve into a point list sized by control-polygon length over spacing, and
 * caches that list. resample() rebuilds only when spacing differs from the last build's spacing or
 * clearSamples() has nulled the cache, so editing the points alone keeps returning the old list.
 */
package app.path.curve;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.List;

public class ArcLengthCurve2D extends NurbsCurve2D {
    public float spacing = 0.5f;
    public List<Vector2> samples = null;

    public float lastSpacing = 0.0f;

    public ArcLengthCurve2D () {}

    public ArcLengthCurve2D (boolean closed, float spacing) {
        super(closed);
        this.spacing = spacing;
    }

    public ArcLengthCurve2D (List<Vector2> points, boolean closed, float spacing) {
        super(points, closed);
        this.spacing = spacing;
    }

    public ArcLengthCurve2D (List<Vector2> points, float spacing) {
        super(points);
        this.spacing = spacing;
    }

    public ArcLengthCurve2D (float spacing) {
        this.spacing = spacing;
    }

    /**
     * Note: The user must be aware that samples change when the spacing is changed.
     */

    public List<Vector2> resample() {
        if (lastSpacing != spacing || samples == null) {
            this.lastSpacing = spacing;
            // Example: points (0,0),(3,4),(3,10) give a length of 5+6=11, so spacing 0.5 yields 22
            // samples, with the cast dropping any fraction.
            samples = super.sample((int) (computeLength() / spacing));
        }
        return samples;
    }

    public List<Vector2> resampleInto(List<Vector2> destination) {
        resample();
        destination.clear();
        destination.addAll(samples);
        // Returns the cached list rather than destination, so changing the result changes the
        // cache.
        return samples;
    }

    public float getSpacing() {
        return spacing;
    }

    public void clearSamples() {
        this.samples = null;
    }

    public final float computeLength() {
        float length = 0.0f;

        for (int i = 0; i < size() - 1; i++) length += getPoint(i).distance(getPoint(i + 1));

        return length;
    }

    public void setSpacing (float spacing) {
        this.spacing = spacing;
    }
}
