/*
 * Evaluates a curve through a NurbsBasis over a 3D point list, with the degree fixed at 3 and the
 * list reference fixed at construction. Every evaluation copies the points' coordinates into
 * ControlPoint3D objects, registers them with the basis along with degree and closed, evaluates
 * into evalPoint and writes x, y and z into the caller's vector. Sampling runs this at evenly
 * spaced parameters and returns engine or JAVARuntime vectors.
 */
package app.path.curve;

import JAVARuntime.NurbsPath3D;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

import app.path.nurbs.ControlPoint3D;
import app.path.nurbs.NurbsBasis;

public class NurbsCurve3D {
    public NurbsPath3D path;

    /**
     * A final reference: either a new ArrayList or the list a constructor was given, in which case
     * edits here change the caller's list.
     */
    public final List<Vector3> points;

    public ControlPoint3D[] controlPoints = null;

    /**
     * Shared result slot, rewritten by each evaluateInto call before its coordinates are copied
     * out.
     */
    public final ControlPoint3D evalPoint = new ControlPoint3D();
    public final ControlPoint3D scratchPoint = new ControlPoint3D();

    public final NurbsBasis<ControlPoint3D> basis = new NurbsBasis<>();

    public boolean closed = false;
    public final int degree = 3;

    public NurbsCurve3D () {
        this.points = new ArrayList<>();
    }

    public NurbsCurve3D (boolean closed) {
        this.points = new ArrayList<>();
        this.closed = closed;
    }

    public NurbsCurve3D (List<Vector3> points) {
        this.points = points;
    }

    public NurbsCurve3D (List<Vector3> points, boolean closed) {
        this.points = points;
        this.closed = closed;
    }

    public void addPoints(List<Vector3> nextPoints) {
        this.points.addAll(nextPoints);
    }

    public void addPoint(Vector3 nextPoint) {
        points.add(nextPoint);
    }

    public void clearPoints() {
        this.points.clear();
    }

    public final void updateControlPoints() {
        // A new array is built only when the point count differs; otherwise the existing
        // ControlPoint3D objects are overwritten. The basis is registered again either way.
        if (controlPoints == null || controlPoints.length != points.size()) {
            this.controlPoints = new ControlPoint3D[points.size()];
            for (int i = 0; i < points.size(); i++) {
                Vector3 p = points.get(i);
                this.controlPoints[i] = new ControlPoint3D(p.getX(), p.getY(), p.getZ());
            }
            this.basis.setControlPoints(controlPoints, degree, closed);
        }
        else {
            for (int i = 0; i < points.size(); i++) {
                Vector3 p = points.get(i);
                this.controlPoints[i].set(p.getX(), p.getY(), p.getZ());
            }
            this.basis.setControlPoints(controlPoints, degree, closed);
        }
    }

    public Vector3 evaluate(float t) {
        return evaluateInto(t, new Vector3());
    }

    public Vector3 evaluateInto(float t, Vector3 destination) {
        updateControlPoints();
        basis.evaluate(evalPoint, t);
        destination.set(evalPoint.x, evalPoint.y, evalPoint.z);
        return destination;
    }

    public List<Vector3> sample (int segments) {
        return sampleInto(segments, new ArrayList<>());
    }

    public List<Vector3> sampleInto (int segments, List<Vector3> destination) {
        int deltaSegment = segments - 1;
        destination.clear();

        for (int i = 0; i <= deltaSegment; i++) {
            // t runs from 0 to 1 inclusive, so 3 segments give 0, 0.5 and 1. Zero or negative
            // segments skip the loop and leave destination empty.
            float t = (float) i / (float) deltaSegment;
            Vector3 nextPoint = new Vector3();
            evaluateInto(t, nextPoint);
            destination.add(nextPoint);
        }

        return destination;
    }

    public List<JAVARuntime.Vector3> sampleJava (int segments) {
        return sampleJavaInto(segments, new ArrayList<>());
    }

    public List<JAVARuntime.Vector3> sampleJavaInto (int segments, List<JAVARuntime.Vector3> destination) {
        int deltaSegment = segments - 1;
        // Clearing first discards whatever destination held before.
        destination.clear();

        // A scratch vector is reused on each iteration, and each list entry is a new
        // JAVARuntime.Vector3 filled through instance.set.
        Vector3 nextPoint = new Vector3();

        for (int i = 0; i <= deltaSegment; i++) {
            float t = (float) i / (float) deltaSegment;
            evaluateInto(t, nextPoint);
            JAVARuntime.Vector3 destPoint = new JAVARuntime.Vector3();
            destPoint.instance.set(nextPoint);
            destination.add(destPoint);
        }

        return destination;
    }

    public Vector3 getPoint(int index) {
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

    public void removePoint(Vector3 point) {
        points.remove(point);
    }

    public void setClosed(boolean closed) {
        this.closed = closed;

        // Rebuild the basis only when the closed state actually changes
        if (basis.closed != closed) {
            basis.closed = closed;
            // If no control points exist yet, the basis picks up the closed value at the next
            // updateControlPoints.
            if (controlPoints != null) {
                basis.setControlPoints(controlPoints, degree, closed);
            }
        }
    }

    public NurbsPath3D getPath() {
        // Builds one NurbsPath3D for this curve on first use and reuses it on later calls.
        return this.path == null ? this.path = new NurbsPath3D(this) : this.path;
    }
}
