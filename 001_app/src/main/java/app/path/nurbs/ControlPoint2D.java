/*
 * A 2D point that NurbsBasis blends: setZero clears it, then addScaled adds each control point
 * times its weight.
 */
package app.path.nurbs;

/**
 * A 2D control point of a NURBS curve.
 */
public class ControlPoint2D implements NurbsBasis.Point<ControlPoint2D> {
    public float x, y;

    public ControlPoint2D() {
    }

    public ControlPoint2D(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setZero() {
        set(0, 0);
    }

    @Override
    public void addScaled(ControlPoint2D other, float weight) {
        // Adds instead of assigning, so the sums build up until the next setZero.
        x += other.x * weight;
        y += other.y * weight;
    }
}
