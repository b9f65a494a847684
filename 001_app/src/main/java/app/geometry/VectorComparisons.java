/*
 * Static equality tests between the engine's Vector2 and Vector3 and javax.vecmath Vector3f, plus
 * a clamped linear blend. Tests compare with exact float equality unless a margin is passed, and a
 * test taking a second vector returns false when that vector is null.
 */
package app.geometry;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import javax.vecmath.Vector3f;

/**
 * Equality tests of the engine vectors: exact unless a margin is given.
 */
public class VectorComparisons {
    public static boolean isEqualTo(Vector2 v, float scalar) {
        // Exact float comparison: NaN never matches, while 0f and -0f count as equal.
        return v.x == scalar && v.y == scalar;
    }

    public static boolean isEqualWithin(Vector2 v, float scalar, float epsilon) {
        // The bound is inclusive: v = (1.5, 0.5) with scalar 1 and epsilon 0.5 gives true.
        return Math.abs(v.x - scalar) <= epsilon && Math.abs(v.y - scalar) <= epsilon;
    }

    public static boolean isEqualTo(Vector2 v, Vector2 other) {
        return other != null && v.x == other.x && v.y == other.y;
    }

    public static boolean isEqualTo(Vector2 v, Vector3 other) {
        // Only x and y are compared; the Vector3's z is ignored.
        return other != null && v.x == other.getX() && v.y == other.getY();
    }

    public static boolean equalsComponents(Vector3 v, float x, float y, float z) {
        return v.getX() == x && v.getY() == y && v.getZ() == z;
    }

    public static boolean equalsXY(Vector2 v, float x, float y) {
        return v.x == x && v.y == y;
    }

    public static boolean equalsXY(Vector3 v, Vector2 other) {
        return other != null && v.getX() == other.x && v.getY() == other.y;
    }

    public static boolean equalsValue(Vector3 v, float value) {
        return equalsComponents(v, value, value, value);
    }

    public static boolean equalsVector(Vector3 v, Vector3 other) {
        return other != null && equalsComponents(v, other.getX(), other.getY(), other.getZ());
    }

    public static boolean equalsWithin(Vector3 v, Vector3 other, float margin) {
        // Each axis is checked on its own against the margin, so this is a box test, not a
        // distance test.
        return other != null && Math.abs(v.getX() - other.getX()) <= margin
                && Math.abs(v.getY() - other.getY()) <= margin && Math.abs(v.getZ() - other.getZ()) <= margin;
    }

    public static boolean equalsVector3f(Vector3 v, Vector3f other) {
        return other != null && equalsComponents(v, other.x, other.y, other.z);
    }

    /**
     * Linear blend of a towards b by t (clamped to 0..1) into out. If one input is null, the
     * other is copied; if both are null, fail is copied.
     */
    public static void interpolate(Vector3 a, Vector3 b, float t, Vector3 fail, Vector3 out) {
        // A missing endpoint means no blend: the present one is copied whatever t is.
        if (a == null || b == null) {
            if (a != null) out.set(a);
            else if (b != null) out.set(b);
            else out.set(fail);
            return;
        }
        // Clamping keeps out between a and b: t = 1.5 acts as 1 and gives b, t = -2 gives a.
        t = Math.max(0f, Math.min(t, 1f));
        // With a = (0,0,0), b = (10,0,0) and t = 0.25, out.x is 0 + 10 * 0.25 = 2.5.
        out.set(a.getX() + (b.getX() - a.getX()) * t,
                a.getY() + (b.getY() - a.getY()) * t,
                a.getZ() + (b.getZ() - a.getZ()) * t);
    }
}
