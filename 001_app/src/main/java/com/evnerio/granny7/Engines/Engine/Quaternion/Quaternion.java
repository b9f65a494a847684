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

    public Quaternion copyFrom(Quaternion other) {
        x = other.x;
        y = other.y;
        z = other.z;
        w = other.w;
        return this;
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
