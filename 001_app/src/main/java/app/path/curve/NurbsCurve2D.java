/*
 * Evaluates a curve built from an editable list of 2D points through a NurbsBasis, with degree 3
 * unless changed. Each evaluation mirrors the points into ControlPoint2D objects, passes them with
 * degree and closed to the basis, evaluates into evalPoint and copies x and y to the caller's
 * vector. Sampling repeats this at evenly spaced parameters and yields engine vectors or
 * JAVARuntime wrappers.
 */
package app.path.curve;

import JAVARuntime.NurbsPath2D;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.LinkedList;
import java.util.List;

import app.path.nurbs.ControlPoint2D;
import app.path.nurbs.NurbsBasis;

public class NurbsCurve2D {
    public NurbsPath2D path;

    /**
     * Constructors that take a list store that reference, so add and remove calls edit the
     * caller's list directly.
     */
    public List<Vector2> points = new LinkedList<>();

    public ControlPoint2D[] controlPoints = null;

    /**
     * Shared output slot that every evaluation overwrites; callers get the values copied into
     * evaluateInto's destination.
     */
    public final ControlPoint2D evalPoint = new ControlPoint2D();
    public final ControlPoint2D scratchPoint = new ControlPoint2D();

    public final NurbsBasis<ControlPoint2D> basis = new NurbsBasis<>();

    public boolean closed = false;
    public int degree = 3;

    public NurbsCurve2D () {}

    public NurbsCurve2D (boolean closed) {
        this.closed = closed;
    }

    public NurbsCurve2D (List<Vector2> points) {
        this.points = points;
    }

    public NurbsCurve2D (List<Vector2> points, boolean closed) {
        this.points = points;
        this.closed = closed;
    }

    public void addPoints(List<Vector2> nextPoints) {
        this.points.addAll(nextPoints);
    }

    public void addPoint(Vector2 nextPoint) {
        points.add(nextPoint);
    }

    public void clearPoints() {
        this.points.clear();
    }

    public final void updateControlPoints() {
        // The array is reallocated only when the point count changes; otherwise the existing
        // objects are updated in place. Both branches register them with the basis again, so
        // degree and closed are current.
        if (controlPoints == null || controlPoints.length != points.size()) {
            this.controlPoints = new ControlPoint2D[points.size()];
            for (int i = 0; i < points.size(); i++) {
                Vector2 p = points.get(i);
                this.controlPoints[i] = new ControlPoint2D(p.x, p.y);
            }
            this.basis.setControlPoints(controlPoints, degree, closed);
        }
        else {
            for (int i = 0; i < points.size(); i++) {
                Vector2 p = points.get(i);
                this.controlPoints[i].set(p.x, p.y);
            }
            this.basis.setControlPoints(controlPoints, degree, closed);
        }
    }

    public Vector2 evaluate(float t) {
        return evaluateInto(t, new Vector2());
    }

    public Vector2 evaluateInto(float t, Vector2 destination) {
        updateControlPoints();
        basis.evaluate(evalPoint, t);
        destination.set(evalPoint.x, evalPoint.y);
        return destination;
    }

    public List<Vector2> sample (int segments) {
        return sampleInto(segments, new LinkedList<>());
    }

    public List<Vector2> sampleInto (int segments, List<Vector2> destination) {
        int deltaSegment = segments - 1;
        destination.clear();

        for (int i = 0; i <= deltaSegment; i++) {
            // Parameters run from 0 to 1 inclusive: 5 segments give t = 0, 0.25, 0.5, 0.75, 1.
            // With 0 or fewer segments the loop never runs and destination stays empty.
            float t = (float) i / (float) deltaSegment;
            // A fresh vector for each sample keeps the list entries independent of one another.
            Vector2 nextPoint = new Vector2();
            evaluateInto(t, nextPoint);
            destination.add(nextPoint);
        }

        return destination;
    }

    public List<JAVARuntime.Vector2> sampleJava (int segments) {
        return sampleJavaInto(segments, new LinkedList<>());
    }

    public List<JAVARuntime.Vector2> sampleJavaInto (int segments, List<JAVARuntime.Vector2> destination) {
        int deltaSegment = segments - 1;
        destination.clear();

        // One scratch vector is reused across iterations, and each sample gets its own new
        // JAVARuntime.Vector2 filled through instance.set.
        Vector2 nextPoint = new Vector2();

        for (int i = 0; i <= deltaSegment; i++) {
            float t = (float) i / (float) deltaSegment;
            evaluateInto(t, nextPoint);
            JAVARuntime.Vector2 destPoint = new JAVARuntime.Vector2();
            destPoint.instance.set(nextPoint);
            destination.add(destPoint);
        }

        return destination;
    }

    public Vector2 getPoint(int index) {
        return points.get(index);
    }

    public boolean isClosed() {
        return closed;
    }

    public int size() {
        return points.size();
    }

    public void removePointAt(int index) {
        points.remove(index);
    }

    public void removePoint(Vector2 point) {
        points.remove(point);
    }

    public void setClosed(boolean closed) {
        this.closed = closed;

        // Rebuild the basis only when the closed state actually changes
        if (basis.closed != closed) {
            basis.closed = closed;
            // If there are no control points yet, the new closed value reaches the basis at the
            // next updateControlPoints.
            if (controlPoints != null) {
                basis.setControlPoints(controlPoints, degree, closed);
            }
        }
    }

    public NurbsPath2D getPath() {
        // Creates the NurbsPath2D wrapper on first request and returns the same one afterwards.
        return this.path == null ? this.path = new NurbsPath2D(this) : this.path;
    }
}
