/*
 * A 3D point that NurbsBasis blends: setZero clears all three coordinates, then addScaled adds
 * each control point times its basis weight.
 */
package app.path.nurbs;

/**
 * A 3D control point of a NURBS curve.
 */
public class ControlPoint3D implements NurbsBasis.Point<ControlPoint3D> {
    public float x, y, z;

    public ControlPoint3D() {
    }

    public ControlPoint3D(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void setZero() {
        set(0, 0, 0);
    }

    @Override
    public void addScaled(ControlPoint3D other, float weight) {
        // Accumulates, so the result is the weighted sum of every point added since setZero.
        x += other.x * weight;
        y += other.y * weight;
        z += other.z * weight;
    }
}
