package com.evnerio.granny7.Engines.Engine.Quaternion;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

/**
 * The engine's rotation (x, y, z, w), with jME's quaternion maths doing the work. Euler angles are
 * in degrees: roll about X, pitch about Y, yaw about Z.
 */
public class Quaternion {
    public float x, y, z;
    public float w = 1;

    public Quaternion setFromEuler(float roll, float pitch, float yaw) {
        com.jme3.math.Quaternion q = new com.jme3.math.Quaternion()
                .fromAngles(roll * FastMath.DEG_TO_RAD, pitch * FastMath.DEG_TO_RAD, yaw * FastMath.DEG_TO_RAD);
        x = q.getX();
        y = q.getY();
        z = q.getZ();
        w = q.getW();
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
}
