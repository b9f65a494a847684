/*
 * Rotates a Vector3 about one coordinate axis by an angle in radians, as Math.sin and Math.cos
 * expect, and writes the snapped result into a second vector. The sine, cosine and unsnapped
 * components are kept in static fields shared by every instance, so after any call they hold that
 * call's values.
 */
package app.geometry;

import math.MathUtil;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class Rotator {
    public static double sinA;
    public static double cosA;
    public static double rx;
    public static double ry;
    public static double rz;

    /**
     * For X: y' = y cos − z sin, z' = y sin + z cos, so with angle π/2 the point (0, 1, 0) goes to
     * about (0, 0, 1) before snapping. All three components are computed before any setter runs,
     * so origin and rotated may be the same vector.
     */
    public void rotateAroundX(double angle, Vector3 origin, Vector3 rotated) {
        sinA = Math.sin(angle);
        cosA = Math.cos(angle);
        rx = origin.getX();
        ry = origin.getY() * cosA - origin.getZ() * sinA;
        rz = origin.getY() * sinA + origin.getZ() * cosA;
        rotated.setX(MathUtil.snap(rx));
        rotated.setY(MathUtil.snap(ry));
        rotated.setZ(MathUtil.snap(rz));
    }

    public void rotateAroundY(double angle, Vector3 origin, Vector3 rotated) {
        sinA = Math.sin(angle);
        cosA = Math.cos(angle);
        rx = origin.getX() * cosA + origin.getZ() * sinA;
        ry = origin.getY();
        // The minus sign on x sin gives the right-handed rotation about Y, taking (1, 0, 0) at π/2
        // to about (0, 0, −1).
        rz = -origin.getX() * sinA + origin.getZ() * cosA;
        rotated.setX(MathUtil.snap(rx));
        rotated.setY(MathUtil.snap(ry));
        rotated.setZ(MathUtil.snap(rz));
    }

    public void rotateAroundZ(double angle, Vector3 origin, Vector3 rotated) {
        sinA = Math.sin(angle);
        cosA = Math.cos(angle);
        rx = origin.getX() * cosA - origin.getY() * sinA;
        ry = origin.getX() * sinA + origin.getY() * cosA;
        rz = origin.getZ();
        rotated.setX(MathUtil.snap(rx));
        rotated.setY(MathUtil.snap(ry));
        rotated.setZ(MathUtil.snap(rz));
    }
}
