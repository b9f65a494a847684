package com.evnerio.granny7.Engines.Engine.Quaternion;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.jme3.math.Vector3f;
import javax.vecmath.Quat4f;

/**
 * The engine's rotation (x, y, z, w). Euler angles are in degrees: roll about X, pitch about Y,
 * yaw about Z, applied yaw, then pitch, then roll (the convention app.math2.EulerConverter reads
 * back). Vectors are rotated with jME's quaternion maths.
 */
public class Quaternion {
    public float x, y, z;
    public float w = 1;

    public Quaternion() {
    }

    /**
     * A new identity rotation.
     */
    public static Quaternion identity() {
        return new Quaternion();
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }

    /**
     * The scalar part first, as the interpolation callers give it.
     */
    public Quaternion set(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Scales this to unit length in place; a zero quaternion stays as it is.
     */
    public Quaternion normalizeLocal() {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (length > 0) {
            x /= length;
            y /= length;
            z /= length;
            w /= length;
        }
        return this;
    }

    public Quaternion normalize() {
        return normalizeLocal();
    }

    /**
     * The rotation that does nothing: (0, 0, 0, 1).
     */
    public Quaternion setIdentity() {
        return set(1, 0, 0, 0);
    }

    /**
     * this = this * q, in place: q's rotation is applied first, then this one.
     */
    public Quaternion multiply(Quaternion q) {
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        float nz = w * q.z + x * q.y - y * q.x + z * q.w;
        return set(nw, nx, ny, nz);
    }

    /**
     * The rotation of angle degrees about the axis (ax, ay, az), written into out and returned.
     * The axis is normalized; a zero axis gives the identity.
     */
    public static Quaternion fromAxisAngle(float ax, float ay, float az, float angle, Quaternion out) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0) return out.setIdentity();
        float half = (float) Math.toRadians(angle) / 2f;
        float s = (float) Math.sin(half) / length;
        return out.set((float) Math.cos(half), ax * s, ay * s, az * s);
    }

    public Quaternion(Quaternion other) {
        copyFrom(other);
    }

    /**
     * Spherical interpolation from this rotation towards end by t (0..1), in place. Takes the
     * shorter arc; for nearly equal rotations it falls back to a normalized linear blend.
     */
    public Quaternion slerp(Quaternion end, float t) {
        float ex = end.x, ey = end.y, ez = end.z, ew = end.w;
        float cos = x * ex + y * ey + z * ez + w * ew;
        if (cos < 0) {
            cos = -cos;
            ex = -ex;
            ey = -ey;
            ez = -ez;
            ew = -ew;
        }
        float s0 = 1 - t, s1 = t;
        if (1 - cos > 0.001f) {
            float angle = (float) java.lang.Math.acos(cos);
            float sin = (float) java.lang.Math.sin(angle);
            s0 = (float) java.lang.Math.sin(s0 * angle) / sin;
            s1 = (float) java.lang.Math.sin(s1 * angle) / sin;
        }
        x = s0 * x + s1 * ex;
        y = s0 * y + s1 * ey;
        z = s0 * z + s1 * ez;
        w = s0 * w + s1 * ew;
        return normalizeLocal();
    }

    public Quaternion copyFrom(Quaternion other) {
        x = other.x;
        y = other.y;
        z = other.z;
        w = other.w;
        return this;
    }

    @Override
    public Quaternion clone() {
        return new Quaternion(this);
    }

    /**
     * A script-side wrapper sharing this rotation.
     */
    public JAVARuntime.Quaternion getRuntimeQuaternion() {
        return new JAVARuntime.Quaternion(this);
    }

    /**
     * Turns this rotation to face from the point from toward the point to: forward (+Z) along the
     * direction, up staying up. Equal points leave it as it is.
     */
    public Quaternion lookRotation(Vector3 from, Vector3 to) {
        return lookDirection(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
    }

    /**
     * As lookRotation, with the height difference left out, so the result only turns about the
     * vertical axis.
     */
    public Quaternion lookRotationFlat(Vector3 from, Vector3 to) {
        return lookDirection(to.getX() - from.getX(), 0f, to.getZ() - from.getZ());
    }

    private Quaternion lookDirection(float dx, float dy, float dz) {
        if (dx * dx + dy * dy + dz * dz == 0f) return this;
        // Straight up or down has no heading; the world's forward then serves as up.
        Vector3f up = dx == 0f && dz == 0f ? Vector3f.UNIT_Z : Vector3f.UNIT_Y;
        com.jme3.math.Quaternion q = new com.jme3.math.Quaternion();
        q.lookAt(new Vector3f(dx, dy, dz), up);
        return set(q.getW(), q.getX(), q.getY(), q.getZ());
    }

    /**
     * The heading in degrees: the turn about the vertical axis that brings +Z to where this
     * rotation points it, measured from +Z toward +X.
     */
    public float getYaw() {
        Vector3 forward = rotate(0f, 0f, 1f, new Vector3());
        return (float) java.lang.Math.toDegrees(java.lang.Math.atan2(forward.getX(), forward.getZ()));
    }

    public Quaternion setFromEuler(float roll, float pitch, float yaw) {
        double cr = Math.cos(Math.toRadians(roll) / 2), sr = Math.sin(Math.toRadians(roll) / 2);
        double cp = Math.cos(Math.toRadians(pitch) / 2), sp = Math.sin(Math.toRadians(pitch) / 2);
        double cy = Math.cos(Math.toRadians(yaw) / 2), sy = Math.sin(Math.toRadians(yaw) / 2);
        w = (float) (cr * cp * cy + sr * sp * sy);
        x = (float) (sr * cp * cy - cr * sp * sy);
        y = (float) (cr * sp * cy + sr * cp * sy);
        z = (float) (cr * cp * sy - sr * sp * cy);
        return this;
    }

    public Vector3 rotate(Vector3 vector, Vector3 store) {
        return rotate(vector.getX(), vector.getY(), vector.getZ(), store);
    }

    public Vector3 rotate(float vx, float vy, float vz, Vector3 store) {
        Vector3f rotated = new com.jme3.math.Quaternion(x, y, z, w).mult(new Vector3f(vx, vy, vz));
        store.setX(rotated.x);
        store.setY(rotated.y);
        store.setZ(rotated.z);
        return store;
    }

    public Quaternion(app.geometry.FloatVector4 tuple) {
        this(tuple.x, tuple.y, tuple.z, tuple.w);
    }

    /**
     * Writes this rotation into out and returns out.
     */
    public Quat4f toQuat4f(Quat4f out) {
        out.set(x, y, z, w);
        return out;
    }

    public boolean isEqualTo(Quat4f other) {
        return x == other.x && y == other.y && z == other.z && w == other.w;
    }
}
