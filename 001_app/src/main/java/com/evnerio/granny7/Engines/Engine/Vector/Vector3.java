/*
 * A mutable single-precision 3D vector for the engine's math: arithmetic, dot and cross products,
 * distances, interpolation, Euler rotation, and conversion to and from javax.vecmath, jME and
 * JSON. Most operations come in three forms. Some return a new Vector3. The *Into forms write into
 * a caller-supplied out or store and return it. The *Local and *InPlace forms mutate this vector
 * and return it for chaining. Two pieces of state are shared across calls: the public static
 * direction constants, which are ordinary mutable instances that their getters reset, and a
 * per-thread scratch quaternion that every rotation method reuses.
 */
package com.evnerio.granny7.Engines.Engine.Vector;

import com.google.gson.JsonSyntaxException;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;

import java.io.Serializable;
import java.util.Locale;

import javax.vecmath.Vector3f;

import app.geometry.Rotator;
import app.geometry.VectorComparisons;

import rounding.FloatRounding;

import com.jme3.math.Vector4f;

import inspector.Inspectable;

import mathutils.RandomRanges;
import math.MathUtil;
import core.AssetRoot;
import assets.AssetLoader;

public class Vector3 extends Rotator implements Serializable {

    /**
     * Threshold on the squared length, not the length. normalizeLocal, normalized, inverse and
     * inverseLocal leave a vector untouched when its squared length falls below this value, so a
     * zero or near-zero vector never gets divided.
     */
    public static final float FLOAT_EPSILON = 1.1920929e-7f;
    public static final float EPSILON = 1.1920929e-7f;


    /**
     * Scratch quaternion, one per thread, so rotate and rotateAround can convert Euler angles
     * without allocating. Each call overwrites its state, so a reference to it must not be kept
     * across calls.
     */
    public static final ThreadLocal<Quaternion> TEMP_QUATERNION = new ThreadLocal<Quaternion>() {
        @Override public Quaternion initialValue() { return new Quaternion(); }
    };

    /**
     * These are shared, mutable instances. Code that calls set on one changes it for every user
     * until the matching static getter (getZero, getUnitX, …) writes the canonical values back.
     */
    public static final Vector3 ZERO = new Vector3();
    public static final Vector3 ONE = new Vector3(1f);
    public static final Vector3 NEG_UNIT_X = new Vector3(-1f, 0f, 0f);
    public static final Vector3 UNIT_X = new Vector3(1f, 0f, 0f);
    public static final Vector3 UNIT_Y = new Vector3(0f, 1f, 0f);
    public static final Vector3 NEG_UNIT_Y = new Vector3(0f, -1f, 0f);
    public static final Vector3 UNIT_Z = new Vector3(0f, 0f, 1f);
    public static final Vector3 NEG_UNIT_Z = new Vector3(0f, 0f, -1f);

    /**
     * Null-tolerant copy: a null input gives null instead of throwing, and any other input gives
     * an independent clone.
     */
    public static Vector3 copyOf(Vector3 v) {
        if (v != null) return v.clone();
        return null;
    }

    /**
     * Lazily creates the runtime wrapper around this vector on first request and then returns the
     * same cached instance. setRuntimeVector can replace or clear the cached wrapper.
     */
    public JAVARuntime.Vector3 getRuntimeVector() {
        if (runtimeVector == null) {
            runtimeVector = new JAVARuntime.Vector3(this);
        }
        return runtimeVector;
    }

    public void setRuntimeVector(JAVARuntime.Vector3 runtimeVector) {
        this.runtimeVector = runtimeVector;
    }

    /**
     * Cache filled by getRuntimeVector. It is public, so any code may reassign it directly.
     */
    public JAVARuntime.Vector3 runtimeVector;

    @Inspectable
    private float z;
    @Inspectable
    private float y;

    @Inspectable

    private float x;


    /**
     * A null javax.vecmath source yields the zero vector instead of a NullPointerException.
     */
    public Vector3(Vector3f vector3f) {

        if (vector3f != null) {
            x = vector3f.x;
            y = vector3f.y;
            z = vector3f.z;
        } else {
            z = 0;
            y = 0;
            x = 0;
        }
    }
    public Vector3() {
    }

    /**
     * Fills all three components with one value, so new Vector3(1f) is (1, 1, 1), as used for ONE.
     */
    public Vector3(float value) {
        this.z = value;
        y = value;
        x = value;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copy constructor. It reads the source fields directly, and a null source gives (0, 0, 0).
     */
    public Vector3(Vector3 vector) {
        if (vector != null) {
            x = vector.x;
            y = vector.y;
            z = vector.z;
        } else {
            z = 0;
            y = 0;
            x = 0;
        }
    }


    /**
     * Overwrites the components of an existing jME vector, so no new object is allocated. The
     * target must not be null.
     */
    public void copyTo2(com.jme3.math.Vector3f vector3f) {

         vector3f.x = getX();
         vector3f.y = getY();
         vector3f.z = getZ();

    }

    public com.jme3.math.Vector3f toVector3f2() {

        return new com.jme3.math.Vector3f(getX(), getY(), getZ());

    }
    /**
     * Computes this × other directly into a new jME vector. Example: (1,0,0) × (0,1,0) gives
     * (0,0,1).
     */
    public com.jme3.math.Vector3f crossToJme(com.jme3.math.Vector3f other) {

        return new com.jme3.math.Vector3f(
                getY() * other.z - getZ() * other.y,
                getZ() * other.x - getX() * other.z,
                getX() * other.y - getY() * other.x
        );

    }

    /**
     * Same null rule as the javax.vecmath constructor: a null jME vector gives the zero vector.
     */
    public Vector3(com.jme3.math.Vector3f vector3f) {

        if (vector3f != null) {
            x = vector3f.x;
            y = vector3f.y;
            z = vector3f.z;
        } else {
            z = 0;
            y = 0;
            x = 0;
        }
    }


    /**
     * Reads only indexes 0 to 2. Extra entries are ignored, and an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public Vector3(float[] arr) {
        x = arr[0];
        y = arr[1];
        z = arr[2];
    }

    /**
     * Each boxed element is unboxed, so a null element throws NullPointerException.
     */
    public Vector3(Float[] arr) {
        x = arr[0];
        y = arr[1];
        z = arr[2];
    }

    /**
     * Index 0 maps to x, 1 to y and 2 to z. Any other index throws IndexOutOfBoundsException.
     */
    public float getComponent(int index) {
        switch (index) {
            case 0:
                return getX();
            case 1:
                return getY();
            case 2:
                return getZ();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Unlike getComponent, an index outside 0 to 2 falls through the switch and is ignored without
     * error.
     */
    public void setComponent(float value, int index) {
        switch (index) {
            case 0:
                setX(value);
                break;
            case 1:
                setY(value);
                break;
            case 2:
                setZ(value);
                break;
        }
    }

    public void setAll(float value) {
        setX(value);
        setY(value);
        setZ(value);
    }




    /**
     * Squares each difference in double through Math.pow and narrows only the final sum to float.
     * Example: (0,0,0) to (1,2,2) gives 9.
     */
    public static float distanceSquared(float x1, float y1, float z1, float x2, float y2, float z2) {
        return (float) (Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2) + Math.pow(z1 - z2, 2));
    }
    /**
     * Returns the shared ZERO instance after resetting it, not a copy. A caller that mutates the
     * result changes ZERO for everyone until the next getZero call. The other getters below follow
     * the same pattern.
     */
    public static Vector3 getZero() {
        Vector3 vector = ZERO;
        vector.setAll(0.0F);
        return vector;
    }

    public static Vector3 getOne() {
        Vector3 vector = ONE;
        vector.setAll(1.0F);
        return vector;
    }

    public static Vector3 getNegUnitX() {
        Vector3 vector = NEG_UNIT_X;
        vector.set(-1.0F, 0.0F, 0.0F);
        return vector;
    }

    public static Vector3 getUnitX() {
        Vector3 vector = UNIT_X;
        vector.set(1.0F, 0.0F, 0.0F);
        return vector;
    }

    public static Vector3 getUnitY() {
        Vector3 vector = UNIT_Y;
        vector.set(0.0F, 1.0F, 0.0F);
        return vector;
    }

    /**
     * Hands out the shared NEG_UNIT_Y instance reset to (0, -1, 0).
     */
    public static Vector3 getDown() {
        Vector3 vector = NEG_UNIT_Y;
        vector.set(0.0F, -1.0F, 0.0F);
        return vector;
    }

    public static Vector3 getUnitZ() {
        Vector3 vector = UNIT_Z;
        vector.set(0.0F, 0.0F, 1.0F);
        return vector;
    }

    public static Vector3 getNegUnitZ() {
        Vector3 vector = NEG_UNIT_Z;
        vector.set(0.0F, 0.0F, -1.0F);
        return vector;
    }

    /**
     * Static dot product computed in float: for a=(1,2,3) and b=(4,5,6) it is 4 + 10 + 18 = 32.
     */
    public static float dot(Vector3 a, Vector3 b) {
        return a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ();
    }

    /**
     * Allocates the result; crossInto avoids that when a reusable vector is available.
     */
    public static Vector3 cross(Vector3 a, Vector3 b) {
        return crossInto(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), new Vector3());
    }

    /**
     * javax.vecmath variant. The middle term b.z * a.x equals a.x * b.z, so this is the ordinary a
     * × b.
     */
    public static Vector3 cross(Vector3f a, Vector3f b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - b.z * a.x, a.x * b.y - a.y * b.x);
    }

    /**
     * The components are read into parameters before out is written, so out may be the same object
     * as a or b.
     */
    public static Vector3 crossInto(Vector3 a, Vector3 b, Vector3 out) {
        return crossInto(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), out);
    }

    /**
     * Computes all three products from the scalar arguments first and only then passes them to
     * out.set, so out never feeds back into its own result.
     */
    public static Vector3 crossInto(float ax, float ay, float az, float bx, float by, float bz, Vector3 out) {
        out.set(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
        return out;
    }

    /**
     * Normalized normal of the triangle a, b, c, stored in out.
     */
    public static Vector3 normalInto(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, Vector3 out) {
        // The edge vectors b − a and c − a are crossed, so the winding order a → b → c decides
        // which side the normal points to. If the corners are collinear, the cross product is zero
        // and normalizeLocal leaves it at zero.
        crossInto(bx - ax, by - ay, bz - az, cx - ax, cy - ay, cz - az, out);
        out.normalizeLocal();
        return out;
    }

    public static Vector3 normal(Vector3 a, Vector3 b, Vector3 c) {
        // Allocating form of normalInto. Example: a=(0,0,0), b=(1,0,0), c=(0,1,0) gives edges
        // (1,0,0) and (0,1,0), so the result is (0,0,1).
        Vector3 result = crossInto(b.getX() - a.getX(), b.getY() - a.getY(), b.getZ() - a.getZ(),
                c.getX() - a.getX(), c.getY() - a.getY(), c.getZ() - a.getZ(), new Vector3());
        result.normalizeLocal();
        return result;
    }

    public static Vector3 normalInto(Vector3 a, Vector3 b, Vector3 c, Vector3 out) {
        // Writes into out instead of allocating. The corners are read before out is written, so
        // out may be one of a, b or c.
        crossInto(b.getX() - a.getX(), b.getY() - a.getY(), b.getZ() - a.getZ(),
                c.getX() - a.getX(), c.getY() - a.getY(), c.getZ() - a.getZ(), out);
        out.normalizeLocal();
        return out;
    }

    public static Vector3 normal(Vector3f a, Vector3f b, Vector3f c) {
        // javax.vecmath variant with the same edge order and the same zero result for degenerate
        // triangles.
        Vector3 result = crossInto(b.x - a.x, b.y - a.y, b.z - a.z, c.x - a.x, c.y - a.y, c.z - a.z, new Vector3());
        result.normalizeLocal();
        return result;
    }

    public static Vector3 normal(com.jme3.math.Vector3f a, com.jme3.math.Vector3f b, com.jme3.math.Vector3f c) {
        // jME variant with the same edge order. It allocates the Vector3 result.
        Vector3 result = crossInto(b.x - a.x, b.y - a.y, b.z - a.z, c.x - a.x, c.y - a.y, c.z - a.z, new Vector3());
        result.normalizeLocal();
        return result;
    }

    public static Vector3 normalInto(com.jme3.math.Vector3f a, com.jme3.math.Vector3f b, com.jme3.math.Vector3f c, Vector3 out) {
        // jME corners, result written into the caller's out and normalized there.
        crossInto(b.x - a.x, b.y - a.y, b.z - a.z, c.x - a.x, c.y - a.y, c.z - a.z, out);
        out.normalizeLocal();
        return out;
    }

    /**
     * Returns the largest component in x and its index (0, 1 or 2) in y.
     */
    public static Vector2 maxComponent(Vector3 vector) {
        Vector2 result = new Vector2();
        float x = vector.getX();
        float y = vector.getY();
        float max = 1.0F;
        // On a tie the earlier axis wins: x before y, and y before z. Example: (1, 5, 3) gives (5,
        // 1), and (4, 4, 2) gives (4, 0).
        if (x >= y && vector.getX() >= vector.getZ()) {
            max = vector.getX();
            result.y = 0.0F;
        } else if (vector.getY() >= vector.getX() && vector.getY() >= vector.getZ()) {
            max = vector.getY();
            result.y = 1.0F;
        } else if (vector.getZ() >= vector.getX() && vector.getZ() >= vector.getY()) {
            max = vector.getZ();
            result.y = 2.0F;
        }
        result.x = max;
        return result;
    }

    public static Vector3 fromJson(String json) {
        try {
            AssetLoader assetLoader = AssetRoot.assetLoader;
            // On a JsonSyntaxException this prints the stack trace and returns null, so callers
            // must handle a null result.
            return AssetLoader.getGson().fromJson(json, Vector3.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static Euclidean length in float. Example: (3, 4, 0) gives 5.
     */
    public static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Skips the square root, which is enough for comparing magnitudes. Example: (3, 4, 0) gives
     * 25.
     */
    public static float lengthSquared(float x, float y, float z) {
        return x * x + y * y + z * z;
    }

    /**
     * Same per-axis differences as distanceSquared, with the square root taken in double before
     * narrowing.
     */
    public static float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2) + Math.pow(z1 - z2, 2));
    }

    public static float angle(Vector3 a, Vector3 b) {
        // Returns the unsigned angle in degrees, from 0 to 180. The cosine is clamped to the range
        // -1 to 1 before acos, so rounding cannot produce NaN. If either vector has near-zero
        // length, the result is 0. Example: (1,0,0) and (0,1,0) give cos 0, which is 90 degrees.
        float denom = MathUtil.sqrt(a.lengthSquared() * b.lengthSquared());
        return denom < 1.0E-15F ? 0.0F : (float) Math.acos(MathUtil.clamp(dot(a, b) / denom, -1.0F, 1.0F)) * 57.295776F;
    }

    public static float signedAngle(Vector3 a, Vector3 b, Vector3 axis) {
        // Takes the magnitude from angle and the sign from which side of the plane axis the cross
        // product a × b lies on. Example: a=(1,0,0), b=(0,1,0) gives cross (0,0,1). With axis
        // (0,0,1) the result is +90, with axis (0,0,-1) it is -90. A dot of exactly zero counts as
        // positive.
        float ang = angle(a, b);
        float cx = a.getY() * b.getZ() - a.getZ() * b.getY();
        float cy = a.getZ() * b.getX() - a.getX() * b.getZ();
        float cz = a.getX() * b.getY() - a.getY() * b.getX();
        float dot = axis.getX() * cx + axis.getY() * cy + axis.getZ() * cz;
        return ang * (dot >= 0.0F ? 1.0F : -1.0F);
    }

    public static Vector3 smoothDamp(Vector3 currentPos, Vector3 targetPos, Vector3 currentVelocity, float smoothTime, float maxSpeed, float deltaTime) {
        // Allocating wrapper. Like smoothDampInto, it updates currentVelocity and targetPos in
        // place.
        return smoothDampInto(currentPos, targetPos, currentVelocity, smoothTime, maxSpeed, deltaTime, new Vector3());
    }

    public static Vector3 smoothDampInto(Vector3 currentPos, Vector3 targetPos, Vector3 velocity, float smoothTime, float maxSpeed, float deltaTime, Vector3 out) {
        // smoothTime is floored at 0.0001 so that omega = 2 / smoothTime stays finite.
        smoothTime = MathUtil.max(0.0001F, smoothTime);
        float omega = 2.0F / smoothTime;
        float x = omega * deltaTime;
        // A factor that falls from 1 toward 0 as omega * deltaTime grows. Example: x = 1 gives 1 /
        // (1 + 1 + 0.48 + 0.235) ≈ 0.368.
        float exp = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);
        float changeX = currentPos.getX() - targetPos.getX();
        float changeY = currentPos.getY() - targetPos.getY();
        float changeZ = currentPos.getZ() - targetPos.getZ();
        float maxChange = maxSpeed * smoothTime;
        float sqrDist = changeX * changeX + changeY * changeY + changeZ * changeZ;
        // Limits the remaining offset to maxSpeed * smoothTime. Example: offset length 10 with a
        // limit of 4 scales each component by 4/10.
        if (sqrDist > maxChange * maxChange) {
            float mag = MathUtil.sqrt(sqrDist);
            changeX = changeX / mag * maxChange;
            changeY = changeY / mag * maxChange;
            changeZ = changeZ / mag * maxChange;
        }

        // The caller's targetPos is overwritten here with currentPos minus the clamped offset.
        // Callers must pass a vector they are willing to have modified.
        targetPos.setX(currentPos.getX() - changeX);
        targetPos.setY(currentPos.getY() - changeY);
        targetPos.setZ(currentPos.getZ() - changeZ);
        float tempX = (velocity.getX() + omega * changeX) * deltaTime;
        float tempY = (velocity.getY() + omega * changeY) * deltaTime;
        float tempZ = (velocity.getZ() + omega * changeZ) * deltaTime;
        // The velocity vector passed in is updated in place, so the same instance has to be passed
        // back on the next frame.
        velocity.setX((velocity.getX() - omega * tempX) * exp);
        velocity.setY((velocity.getY() - omega * tempY) * exp);
        velocity.setZ((velocity.getZ() - omega * tempZ) * exp);
        float outX = targetPos.getX() + (changeX + tempX) * exp;
        float outY = targetPos.getY() + (changeY + tempY) * exp;
        float outZ = targetPos.getZ() + (changeZ + tempZ) * exp;
        float origMinusCurrentX = targetPos.getX() - currentPos.getX();
        float origMinusCurrentY = targetPos.getY() - currentPos.getY();
        float origMinusCurrentZ = targetPos.getZ() - currentPos.getZ();
        // A positive dot product means the new position has passed the target. In that case the
        // output snaps onto it and the velocity is set to zero, because outX equals
        // targetPos.getX() at that point.
        if (origMinusCurrentX * (outX - targetPos.getX()) + origMinusCurrentY * (outY - targetPos.getY()) + origMinusCurrentZ * (outZ - targetPos.getZ()) > 0.0F) {
            outX = targetPos.getX();
            outY = targetPos.getY();
            outZ = targetPos.getZ();
            velocity.setX((outX - targetPos.getX()) / deltaTime);
            velocity.setY((outY - targetPos.getY()) / deltaTime);
            velocity.setZ((outZ - targetPos.getZ()) / deltaTime);
        }

        out.set(outX, outY, outZ);
        return out;
    }

    /**
     * Each axis is drawn independently through RandomRanges.range with the same bounds, so the
     * result fills a cube, not a sphere.
     */
    public static Vector3 random(float min, float max) {
        Vector3 vector = new Vector3();
        vector.setX(RandomRanges.range(min, max));
        vector.setY(RandomRanges.range(min, max));
        vector.setZ(RandomRanges.range(min, max));
        return vector;
    }

    public static Vector3 reflect(Vector3 direction, Vector3 normal) {
        return reflectInto(direction, normal, new Vector3());
    }

    public static Vector3 reflectInto(Vector3 direction, Vector3 normal, Vector3 out) {
        // Computes d − 2(n·d)n. This is a true mirror only when normal has unit length. Example:
        // d=(1,-1,0), n=(0,1,0) gives dot -1, scale 2, result (1,1,0).
        float scale = dot(normal, direction) * -2.0F;
        out.set(normal.getX() * scale + direction.getX(), normal.getY() * scale + direction.getY(), normal.getZ() * scale + direction.getZ());
        return out;
    }

    @Override
    public Vector3 clone() {
        // Copies only the three components. The cached runtimeVector is not carried over.
        return new Vector3(getX(), getY(), getZ());
    }


    /**
     * Створює новий Vector3 і виконує лінійну інтерполяцію
     * із поточним вектором
     */
    public Vector3 lerp(Vector3 end, float proportion) {
        // Works on a fresh copy, so this vector stays unchanged. proportion goes through
        // MathUtil.clamp with bounds 0 and 1 here and again inside lerpLocal.
        Vector3 result = new Vector3();
        result.set(this);
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        result.set(this);
        result.lerpLocal(end, proportion);
        return result;
    }

    /**
     * Interpolates every component toward the single scalar end, on a copy.
     */
    public Vector3 lerp(float end, float proportion) {
        Vector3 result = new Vector3();
        result.set(this);
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        result.set(this);
        result.lerpLocal(end, proportion);
        return result;
    }

    /**
     * Copy-based form that takes the end point as three floats.
     */
    public Vector3 lerpTo(float endX, float endY, float endZ, float proportion) {
        Vector3 result = new Vector3();
        result.set(this);
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        result.set(this);
        result.lerpLocal(endX, endY, endZ, proportion);
        return result;
    }

    public void lerpLocal(Vector3 end, float proportion) {
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        // Each axis goes independently through MathUtil.lerp with the same clamped proportion.
        this.setX(MathUtil.lerp(this.getX(), end.getX(), proportion));
        this.setY(MathUtil.lerp(this.getY(), end.getY(), proportion));
        this.setZ(MathUtil.lerp(this.getZ(), end.getZ(), proportion));
    }

    public void lerpLocal(float endX, float endY, float endZ, float proportion) {
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        this.setX(MathUtil.lerp(this.getX(), endX, proportion));
        this.setY(MathUtil.lerp(this.getY(), endY, proportion));
        this.setZ(MathUtil.lerp(this.getZ(), endZ, proportion));
    }

    public void lerpLocal(float end, float proportion) {
        proportion = MathUtil.clamp(0.0f, proportion, 1.0f);
        this.setX(MathUtil.lerp(this.getX(), end, proportion));
        this.setY(MathUtil.lerp(this.getY(), end, proportion));
        this.setZ(MathUtil.lerp(this.getZ(), end, proportion));
    }

    /**
     * Despite the name, each component is passed with target and step to MathUtil.moveTowards on a
     * copy. A step of zero just returns a clone.
     */
    public Vector3 scaleIfNonZero(float target, float step) {
        if (step != 0) {
            Vector3 result = new Vector3();
            result.set(this);
            result.scaleLocal(target, step);
            return result;
        }
        return this.clone();
    }

    public void scaleLocal(float target, float step) {
        if (step != 0) {
            // All three axes move toward the same scalar target. A zero step leaves the vector
            // unchanged.
            this.setX(MathUtil.moveTowards(this.getX(), target, step));
            this.setY(MathUtil.moveTowards(this.getY(), target, step));
            this.setZ(MathUtil.moveTowards(this.getZ(), target, step));
        }
    }

    /**
     * Also uses MathUtil.moveTowards, not lerp, with proportion as the step. A zero proportion
     * returns a clone.
     */
    public Vector3 lerpIfNonZero(Vector3 end, float proportion) {
        if (proportion != 0) {
            Vector3 result = new Vector3();
            result.set(this);
            result.lerpInPlace(end, proportion);
            return result;
        }
        return this.clone();

    }

    /**
     * javax.vecmath form of lerpIfNonZero: it works on a copy and calls moveTowards per axis.
     */
    public Vector3 lerpToward(Vector3f end, float proportion) {
        if (proportion != 0) {
            Vector3 result = new Vector3();
            result.set(this);
            result.lerpInPlace(end, proportion);
            return result;
        }
        return this.clone();

    }

    /**
     * Mutates this vector. Each axis goes to MathUtil.moveTowards with proportion as the third
     * argument.
     */
    public void lerpInPlace(Vector3f end, float proportion) {
        if (proportion != 0) {
            this.setX(MathUtil.moveTowards(this.getX(), end.x, proportion));
            this.setY(MathUtil.moveTowards(this.getY(), end.y, proportion));
            this.setZ(MathUtil.moveTowards(this.getZ(), end.z, proportion));
        }
    }

    public void lerpInPlace(Vector3 end, float proportion) {
        if (proportion != 0) {
            this.setX(MathUtil.moveTowards(this.getX(), end.getX(), proportion));
            this.setY(MathUtil.moveTowards(this.getY(), end.getY(), proportion));
            this.setZ(MathUtil.moveTowards(this.getZ(), end.getZ(), proportion));
        }
    }

    /**
     * Copy-based wrapper around projectLocal. A zero inW returns an unchanged clone.
     */
    public Vector3 scaleIfNonZero(float inX, float inY, float inZ, float inW) {
        if (inW != 0) {
            Vector3 result = new Vector3();
            result.set(this);
            result.projectLocal(inX, inY, inZ, inW);
            return result;
        }
        return this.clone();
    }

    public void projectLocal(float inX, float inY, float inZ, float inW) {
        // inW acts as the step passed to MathUtil.moveTowards for every axis, toward the point
        // (inX, inY, inZ).
        if (inW != 0) {
            this.setX(MathUtil.moveTowards(this.getX(), inX, inW));
            this.setY(MathUtil.moveTowards(this.getY(), inY, inW));
            this.setZ(MathUtil.moveTowards(this.getZ(), inZ, inW));

        }
    }

    /**
     * Copies into another Vector3 through its set method. The target must not be null.
     */
    public void copyTo(Vector3 v1) {
        v1.set(this);
    }

    public void copyTo(Vector3f v1) {
        v1.x = this.getX();
        v1.y = this.getY();
        v1.z = this.getZ();
    }

    public void copyTo(com.jme3.math.Vector3f v1) {
        v1.x = this.getX();
        v1.y = this.getY();
        v1.z = this.getZ();
    }

    /**
     * Writes only x, y and z. The target's w component is left as it was.
     */
    public void copyTo(Vector4f v1) {
        v1.x = this.getX();
        v1.y = this.getY();
        v1.z = this.getZ();
    }

    public Vector3 normalizeLocal() {
        // Compares the squared length, so no square root is needed to detect the early exits.
        // Example: (3,4,0) has squared length 25, scale 1/5, result (0.6, 0.8, 0). A length of
        // exactly 1 or below FLOAT_EPSILON returns this vector unchanged.
        float length = getX() * getX() + getY() * getY() + getZ() * getZ();
        if (length != 1f && (length >= FLOAT_EPSILON)) {
            length = 1.0f / (float) Math.sqrt(length);
            setX(getX() * length);
            setY(getY() * length);
            setZ(getZ() * length);

        }
        return this;
    }

    public Vector3 normalized() {
        float length = getX() * getX() + getY() * getY() + getZ() * getZ();
        // Same rule as normalizeLocal but allocates. In the unit and near-zero cases it returns a
        // clone, never this instance.
        if (length != 1f && (length >= FLOAT_EPSILON)) {
            length = 1.0f / (float) Math.sqrt(length);
            return new Vector3(getX() * length, getY() * length, getZ() * length);
        }
        return clone();
    }

    /**
     * Returns a new vector divided by its squared length.
     */
    public Vector3 inverse() {
        // Divides by the squared length, not the length. Example: (2,0,0) has squared length 4,
        // giving (0.5, 0, 0). Unit-length and near-zero vectors come back as an unchanged copy.
        float length = getX() * getX() + getY() * getY() + getZ() * getZ();
        if (length != 1f && (length >= FLOAT_EPSILON)) {
            length = 1.0f / length;
            return new Vector3(getX() * length, getY() * length, getZ() * length);
        }
        return clone();
    }

    /**
     * Divides this vector by its squared length.
     */
    public Vector3 inverseLocal() {
        // In-place form with the same thresholds as inverse. Example: (0,0,4) becomes (0,0,0.25).
        float length = getX() * getX() + getY() * getY() + getZ() * getZ();
        if (length != 1f && (length >= FLOAT_EPSILON)) {
            length = 1.0f / length;
            setX(getX() * length);
            setY(getY() * length);
            setZ(getZ() * length);
        }
        return this;
    }

    /**
     * @return the length of this vector as a float
     */
    public float length3() {
        // Float result computed from float products. The length method computes the same quantity
        // in double.
        return (float) Math.sqrt(getX() * getX() + getY() * getY() + getZ() * getZ());
    }

    /**
     * @return the squared length of this vector
     */
    public float lengthSquared() {
        return getX() * getX() + getY() * getY() + getZ() * getZ();
    }

    /**
     * Squares each component in double, which avoids float rounding in the sum for large
     * coordinates.
     */
    public double lengthSquaredDouble() {
        return Math.pow(getX(), 2) + Math.pow(getY(), 2) + Math.pow(getZ(), 2);
    }

    /**
     * gets the distance squared from this Vector to a given point
     */
    public float distanceSquared(float x, float y, float z) {
        // Squares each difference through Math.pow in double and narrows only at the end.
        return (float) (Math.pow(getX() - x, 2) + Math.pow(getY() - y, 2) + Math.pow(getZ() - z, 2));
    }

    /**
     * Keeps the result in double for callers that compare large distances.
     */
    public double distanceSquaredDouble(Vector3 other) {
        return Math.pow(getX() - other.getX(), 2) + Math.pow(getY() - other.getY(), 2) + Math.pow(getZ() - other.getZ(), 2);
    }

    /**
     * Planar distance that ignores y. Example: (0,5,0) to (3,-2,4) gives sqrt(9 + 16) = 5.
     */
    public float distanceXZ(Vector3 otherVector) {
        return (float) Math.sqrt(Math.pow(getX() - otherVector.getX(), 2) + Math.pow(getZ() - otherVector.getZ(), 2));
    }

    /**
     * Ignores y. Useful for comparing ground-plane ranges without a square root.
     */
    public float distanceSquaredXZ(float x, float z) {
        return (float) (Math.pow(getX() - x, 2) + Math.pow(getZ() - z, 2));
    }

    public float distanceSquaredXZ(Vector3 vec) {
        return (float) (Math.pow(getX() - vec.getX(), 2) + Math.pow(getZ() - vec.getZ(), 2));
    }

    /**
     * Pairs the Vector2's x and y with this vector's x and y; z is ignored.
     */
    public float distanceXY(Vector2 otherVector) {
        return (float) Math.sqrt(Math.pow(getX() - otherVector.x, 2) + Math.pow(getY() - otherVector.y, 2));
    }

    public float distanceXY(float x, float y) {
        return (float) Math.sqrt(Math.pow(getX() - x, 2) + Math.pow(getY() - y, 2));
    }

    public float distanceSquared(Vector3f vector3f) {
        return (float) (Math.pow(getX() - vector3f.x, 2) + Math.pow(getY() - vector3f.y, 2) + Math.pow(getZ() - vector3f.z, 2));
    }

    public float distanceSquared(Vector3 otherVector) {
        return (float) (Math.pow(getX() - otherVector.getX(), 2) + Math.pow(getY() - otherVector.getY(), 2) + Math.pow(getZ() - otherVector.getZ(), 2));
    }

    public float distance(Vector3f vector3f) {
        return (float) Math.sqrt(Math.pow(getX() - vector3f.x, 2) + Math.pow(getY() - vector3f.y, 2) + Math.pow(getZ() - vector3f.z, 2));
    }

    public float distance(float x, float y, float z) {
        return (float) Math.sqrt(Math.pow(getX() - x, 2) + Math.pow(getY() - y, 2) + Math.pow(getZ() - z, 2));
    }

    /**
     * Float result; distance(Vector3) below returns the same value as a double.
     */
    public float distance2(Vector3 otherVector) {
        return (float) Math.sqrt(Math.pow(getX() - otherVector.getX(), 2) + Math.pow(getY() - otherVector.getY(), 2) + Math.pow(getZ() - otherVector.getZ(), 2));
    }

    public double distance(Vector3 otherVector) {
        return Math.sqrt(Math.pow(getX() - otherVector.getX(), 2) + Math.pow(getY() - otherVector.getY(), 2) + Math.pow(getZ() - otherVector.getZ(), 2));
    }

    /**
     * Uses Math.pow in double. length2 uses float products and widens only the sum; length3 stays
     * in float.
     */
    public double length() {
        return Math.sqrt(Math.pow(getX(), 2) + Math.pow(getY(), 2) + Math.pow(getZ(), 2));
    }

    public double length2() {
        return Math.sqrt(getX() * getX() + getY() * getY() + getZ() * getZ());
    }

    /**
     * dot calculates the dot product of this vector with another input vector
     */
    public float dot(Vector3 otherVector) {
        return (getX() * otherVector.getX()) + (getY() * otherVector.getY()) + (getZ() * otherVector.getZ());
    }

    /**
     * Each product is widened to double before it is added, so large components lose less
     * precision than in dot.
     */
    public double dotDouble(Vector3 otherVector) {
        return (double) getX() * otherVector.getX() + (double) getY() * otherVector.getY() + (double) getZ() * otherVector.getZ();
    }

    /**
     * dot calculates the dot product of this vector with another input vector
     */
    public float dot(com.jme3.math.Vector3f vector3f) {
        return (getX() * vector3f.x) + (getY() * vector3f.y) + (getZ() * vector3f.z);
    }

    public float dot(float x, float y, float z) {
        return (getX() * x) + (getY() * y) + (getZ() * z);
    }

    /**
     * Equivalent to (x + y + z) * scalar, that is the dot product with (scalar, scalar, scalar).
     */
    public float dotScalar(float scalar) {
        return (getX() * scalar) + (getY() * scalar) + (getZ() * scalar);
    }

    public Vector3 cross(Vector3 otherVector) {
        return new Vector3((getY() * otherVector.getZ()) - (getZ() * otherVector.getY()),
                (getZ() * otherVector.getX()) - (getX() * otherVector.getZ()),
                (getX() * otherVector.getY()) - (getY() * otherVector.getX()));
    }

    public Vector3 cross(float x, float y, float z) {
        return new Vector3((getY() * z) - (getZ() * y),
                (getZ() * x) - (getX() * z),
                (getX() * y) - (getY() * x));
    }

    /**
     * Cross product with (scalar, scalar, scalar). Example: (1,2,3) with scalar 1 gives (-1, 2,
     * -1).
     */
    public Vector3 crossScalar(float scalar) {
        return new Vector3((getY() * scalar) - (getZ() * scalar),
                (getZ() * scalar) - (getX() * scalar),
                (getX() * scalar) - (getY() * scalar));
    }

    /**
     * this × the jME vector, returned as a new Vector3.
     */
    public Vector3 crossWith(com.jme3.math.Vector3f vector3f) {
        return new Vector3((getY() * vector3f.z) - (getZ() * vector3f.y),
                (getZ() * vector3f.x) - (getX() * vector3f.z),
                (getX() * vector3f.y) - (getY() * vector3f.x));
    }

    /**
     * All three components are evaluated before store.set runs, so store may be this or
     * otherVector.
     */
    public Vector3 crossInto(Vector3 otherVector, Vector3 store) {
        store.set((getY() * otherVector.getZ()) - (getZ() * otherVector.getY()),
                (getZ() * otherVector.getX()) - (getX() * otherVector.getZ()),
                (getX() * otherVector.getY()) - (getY() * otherVector.getX()));
        return store;
    }

    /**
     * Returns a new vector; scaleInPlace and multiplyLocal modify this one instead.
     */
    public Vector3 scale(float scalar) {
        return new Vector3(getX() * scalar, getY() * scalar, getZ() * scalar);
    }

    public Vector3 scale(float xScalar, float yScalar, float zScalar) {
        return new Vector3(getX() * xScalar, getY() * yScalar, getZ() * zScalar);
    }

    /**
     * The int is promoted to float, so the result matches scale(float).
     */
    public Vector3 scale(int scalar) {
        return new Vector3(getX() * scalar, getY() * scalar, getZ() * scalar);
    }

    /**
     * Multiplies x and y by the Vector2's components and keeps z as it is.
     */
    public Vector3 scaleXY(Vector2 scalar) {
        return new Vector3(getX() * scalar.x, getY() * scalar.y, getZ());
    }

    /**
     * Component-wise (Hadamard) product. Example: (1,2,3) and (4,5,6) give (4,10,18).
     */
    public Vector3 multiplyComponents(Vector3 otherVector) {
        return new Vector3(getX() * otherVector.getX(), getY() * otherVector.getY(), getZ() * otherVector.getZ());
    }

    public Vector3 add(Vector3 otherVector) {
        return new Vector3(getX() + otherVector.getX(), getY() + otherVector.getY(), getZ() + otherVector.getZ());
    }

    public Vector3 add(float x, float y, float z) {
        return new Vector3(getX() + x, getY() + y, getZ() + z);
    }

    public Vector3 add(float scalar) {
        return new Vector3(getX() + scalar, getY() + scalar, getZ() + scalar);
    }

    public Vector3 add(int scalar) {
        return new Vector3(getX() + scalar, getY() + scalar, getZ() + scalar);
    }

    /**
     * Adds the scalar to every component and writes into store, which may be this.
     */
    public Vector3 addInto(float scalar, Vector3 store) {
        store.set(getX() + scalar, getY() + scalar, getZ() + scalar);
        return store;
    }

    public Vector3 addInto(Vector3 otherVector, Vector3 store) {
        store.set(getX() + otherVector.getX(), getY() + otherVector.getY(), getZ() + otherVector.getZ());
        return store;
    }

    /**
     * Computes this + other * factor in one allocation. Example: (1,1,1) plus (0,2,0) times 0.5
     * gives (1,2,1).
     */
    public Vector3 addScaled(Vector3 otherVector, float factor) {
        return new Vector3(getX() + otherVector.getX() * factor, getY() + otherVector.getY() * factor, getZ() + otherVector.getZ() * factor);
    }

    /**
     * Adds the Vector2 to x and y only; z is copied unchanged.
     */
    public Vector3 addXY(Vector2 otherVector) {
        return new Vector3(getX() + otherVector.x, getY() + otherVector.y, getZ());
    }

    public Vector3 subtract(Vector3 otherVector) {
        return new Vector3(getX() - otherVector.getX(), getY() - otherVector.getY(), getZ() - otherVector.getZ());
    }

    public Vector3 subtract(float x, float y, float z) {
        return new Vector3(getX() - x, getY() - y, getZ() - z);
    }

    /**
     * Writes this − other into store without allocating. store may alias either operand.
     */
    public Vector3 subtractInto(Vector3 otherVector, Vector3 store) {
        store.set(getX() - otherVector.getX(), getY() - otherVector.getY(), getZ() - otherVector.getZ());
        return store;
    }

    /**
     * Multiplies each component by scalar, in place.
     */
    public Vector3 scaleInPlace(float scalar) {
        set(getX() * scalar, getY() * scalar, getZ() * scalar);
        return this;
    }

    public Vector3 scaleInto(float scalar, Vector3 store) {
        store.set(getX() * scalar, getY() * scalar, getZ() * scalar);
        return store;
    }


    public Vector3 subtractXY(Vector2 otherVector) {
        return new Vector3(getX() - otherVector.x, getY() - otherVector.y, getZ());
    }

    /**
     * Subtracts the same value from every axis. Example: (5,5,5) minus 2 gives (3,3,3).
     */
    public Vector3 subtractScalar(float scalar) {
        return new Vector3(getX() - scalar, getY() - scalar, getZ() - scalar);
    }

    public Vector3 subtractScalar(int scalar) {
        return new Vector3(getX() - scalar, getY() - scalar, getZ() - scalar);
    }

    /**
     * Writes the scalar difference into store, which may be this vector.
     */
    public Vector3 subtractScalarInto(float scalar, Vector3 store) {
        store.set(getX() - scalar, getY() - scalar, getZ() - scalar);
        return store;
    }

    public Vector3 subtractScalarInPlace(float scalar) {
        setX(getX() - scalar);
        setY(getY() - scalar);
        setZ(getZ() - scalar);
        return this;
    }

    /**
     * Subtracts a javax.vecmath vector and allocates the result.
     */
    public Vector3 subtract(Vector3f otherVector) {
        return new Vector3(getX() - otherVector.x, getY() - otherVector.y, getZ() - otherVector.z);
    }

    /**
     * Float division: a zero scalar yields infinities, or NaN for zero components, and no
     * exception.
     */
    public Vector3 divide(float scalar) {
        return new Vector3(getX() / scalar, getY() / scalar, getZ() / scalar);
    }

    public Vector3 divide(float xScalar, float yScalar, float zScalar) {
        return new Vector3(getX() / xScalar, getY() / yScalar, getZ() / zScalar);
    }

    /**
     * The int divisor is promoted to float, so 0 behaves as in divide(float) and does not throw
     * ArithmeticException.
     */
    public Vector3 divide(int scalar) {
        return new Vector3(getX() / scalar, getY() / scalar, getZ() / scalar);
    }

    /**
     * Component-wise division. Example: (4,6,8) divided by (2,3,4) gives (2,2,2).
     */
    public Vector3 divide(Vector3 otherVector) {
        return new Vector3(getX() / otherVector.getX(), getY() / otherVector.getY(), getZ() / otherVector.getZ());
    }

    /**
     * Divides x and y by the Vector2; z is carried over unchanged.
     */
    public Vector3 divideXY(Vector2 otherVector) {
        return new Vector3(getX() / otherVector.x, getY() / otherVector.y, getZ());
    }

    /**
     * In-place scalar division with the same zero-divisor behaviour as divide.
     */
    public Vector3 divideLocal(float scalar) {
        setX(getX() / scalar);
        setY(getY() / scalar);
        setZ(getZ() / scalar);
        return this;
    }

    public Vector3 divideLocal(float xScalar, float yScalar, float zScalar) {
        setX(getX() / xScalar);
        setY(getY() / yScalar);
        setZ(getZ() / zScalar);
        return this;
    }

    /**
     * Mutates only x and y; z keeps its value.
     */
    public Vector3 divideXYLocal(Vector2 otherVector) {
        setX(getX() / otherVector.x);
        setY(getY() / otherVector.y);
        return this;
    }

    public Vector3 divideLocal(Vector3 otherVector) {
        setX(getX() / otherVector.getX());
        setY(getY() / otherVector.getY());
        setZ(getZ() / otherVector.getZ());
        return this;
    }


    /**
     * Умножить компоненты текущего варианта на другую переменную и сохранить результат во входной переменной out
     *
     * @param other Другой вектор.
     * @param out   Вектор для результата.
     * @return Вектор out.
     */
    public Vector3 multiplyInto(Vector3 other, Vector3 out) {
        // The three products are computed before out.set, so out may be this or other.
        out.set(getX() * other.getX(), getY() * other.getY(), getZ() * other.getZ());
        return out;
    }

    /**
     * Умножить компоненты текущего вектора на другой вектор.
     *
     * @param other Другой вектор.
     * @return Текущий вектор после локального умножения.
     */
    public Vector3 multiplyInPlace(Vector3 other) {
        this.setX(getX() * other.getX());
        this.setY(getY() * other.getY());
        this.setZ(getZ() * other.getZ());
        return this;
    }

    /**
     * Scales in place; the same operation as scaleInPlace.
     */
    public Vector3 multiplyLocal(float scalar) {
        setX(getX() * scalar);
        setY(getY() * scalar);
        setZ(getZ() * scalar);
        return this;
    }

    public Vector3 multiplyLocal(float xScalar, float yScalar, float zScalar) {
        setX(getX() * xScalar);
        setY(getY() * yScalar);
        setZ(getZ() * zScalar);
        return this;
    }

    /**
     * Multiplies x and y in place and leaves z untouched.
     */
    public Vector3 multiplyXYLocal(Vector2 otherVector) {
        setX(getX() * otherVector.x);
        setY(getY() * otherVector.y);
        return this;
    }

    /**
     * Implemented as a multiply by -1, so (1,-2,0) becomes (-1,2,-0.0) with a negative zero.
     */
    public Vector3 negateLocal() {
        multiplyLocal(-1.0f);
        return this;
    }

    public Vector3 addLocal(float x, float y, float z) {
        setX(getX() + x);
        setY(getY() + y);
        setZ(getZ() + z);
        return this;
    }

    /**
     * Поэлементно добавляет другой 3D вектор к текущему уровню.
     *
     * @param other Другой вектор, который подлежит добавлению.
     * @return Текущий вектор после локального сложения.
     */
    public Vector3 addLocal(Vector3 other) {
        // Delegates to the three-float form, so all the additions happen in one place.
        return addLocal(other.getX(), other.getY(), other.getZ());
    }

    /**
     * jME overload that also delegates to addLocal(float, float, float).
     */
    public Vector3 addLocal(com.jme3.math.Vector3f other) {
        return addLocal(other.x, other.y, other.z);
    }

    /**
     * Поэлементно добавляет скалярное значение ко всем компонентам текущего вектора.
     *
     * @param scalar Добавляемое значение.
     * @return Текущий вектор после локального сложения.
     */
    public Vector3 addLocal(float scalar) {
        setX(getX() + scalar);
        setY(getY() + scalar);
        setZ(getZ() + scalar);
        return this;
    }

    /**
     * Поэлементно вычесть другой 3D вектор к текущему уровню.
     *
     * @param other Другой вектор, который нужно вычесть.
     * @return Текущий вектор после локального вычитания.
     */
    public Vector3 subtractLocal(Vector3 other) {
        // Delegates to the three-float subtractLocal.
        return subtractLocal(other.getX(), other.getY(), other.getZ());
    }

    public Vector3 subtractLocal(float x, float y, float z) {
        setX(getX() - x);
        setY(getY() - y);
        setZ(getZ() - z);
        return this;
    }


    /**
     * Поэлементно вычитает из текущего вектора другой вектор, умноженный на скаляр.
     * Аналог функции: subtractLocal(other.scale(scalar)) только без создания нового массива.
     *
     * @param other  Другой вектор для умножения и вычитания.
     * @param factor Этот скаляр используется для масштабирования другого вектора перед вычитанием.
     * @return Текущий вектор после локального вычитания.
     */
    public Vector3 subtractScaledLocal(Vector3 other, float factor) {
        // Example: (5,5,5) minus (1,2,3) times 2 gives (3,1,-1).
        setX(getX() - other.getX() * factor);
        setY(getY() - other.getY() * factor);
        setZ(getZ() - other.getZ() * factor);
        return this;
    }

    /**
     * Subtracts only on x and y; z is left alone.
     */
    public Vector3 subtractXYLocal(Vector2 vector2j) {
        setX(getX() - vector2j.x);
        setY(getY() - vector2j.y);
        return this;
    }

    /**
     * Поэлементно добавляет другой 3D вектор, умноженный на скаляр, к текущему уровню.
     * Аналог функции: addLocal(other.scale(scalar)) только без создания нового массива.
     *
     * @param other  Другой вектор для умножения и добавления.
     * @param factor Этот скаляр используется для масштабирования другого вектора перед добавлением.
     * @return Текущий вектор после локального сложения.
     */
    public Vector3 addScaledLocal(Vector3 other, float factor) {
        setX(getX() + other.getX() * factor);
        setY(getY() + other.getY() * factor);
        setZ(getZ() + other.getZ() * factor);
        return this;
    }

    /**
     * Adds (x, y, z) * factor in place without creating a temporary vector.
     */
    public Vector3 addScaledLocal(float x, float y, float z, float factor) {
        setX(getX() + x * factor);
        setY(getY() + y * factor);
        setZ(getZ() + z * factor);
        return this;
    }

    /**
     * Adds only on x and y; z is left alone.
     */
    public Vector3 addXYLocal(Vector2 otherVector) {
        setX(getX() + otherVector.x);
        setY(getY() + otherVector.y);
        return this;
    }

    /**
     * Возвращает вектор, перпендикулярный данному.
     *
     * @return Перпендикулярный вектор, созданный из данного вектора
     */
    public Vector3 perpendicular() {
        // The branch zeroes the smaller of x and z so the result does not vanish. Both forms have
        // a zero dot product with this vector: for (y, -x, 0) it is xy − yx, and for (0, -z, y) it
        // is −yz + zy. Example: (1,2,3) gives (0,-3,2). The result is not normalized, and a zero
        // vector gives a zero vector.
        return Math.abs(z) < Math.abs(x) ? new Vector3(y, -x, 0) : new Vector3(0, -z, y);
    }

    /**
     * Возвращает значение x
     *
     * @return x
     */
    public float getX() {
        return x;
    }

    /**
     * Устанавливает  значение x
     *
     * @param x Что установить
     * @return Значение x
     */
    public float setX(float x) {
        // Returns the stored value so that a call can be used inside an expression.
        this.x = x;
        return this.x;
    }

    /**
     * Возвращает значение y
     *
     * @return y
     */
    public float getY() {
        return y;
    }

    /**
     * Устанавливает  значение y
     *
     * @param y Что установить
     * @return Значение y
     */
    public float setY(float y) {
        this.y = y;
        return this.y;
    }

    /**
     * Возвращает значение z
     *
     * @return z
     */
    public float getZ() {
        return z;
    }

    /**
     * Устанавливает  значение z
     *
     * @param z Что установить
     * @return Значение z
     */
    public float setZ(float z) {
        this.z = z;
        return this.z;
    }

    /**
     * Устанавливает все компоненты в заданные значения.
     *
     * @param x
     * @param y
     * @param z
     */
    public Vector3 set(float x, float y, float z) {
        // Returns this for chaining; the same as setLocal.
        setX(x);
        setY(y);
        setZ(z);
        return this;
    }

    /**
     * Устанавливает значения для X, Y из входной переменной Vector2, а Z - из другого аргумента.
     *
     * @param XY      ввходящий вектор
     * @param otherZ
     */
    public void setXYZ(Vector2 XY, float otherZ) {
        // Takes x and y from the Vector2 and z from the separate argument.
        setX(XY.x);
        setY(XY.y);
        setZ(otherZ);
    }

    public void setXY(float x, float y) {
        setX(x);
        setY(y);
    }

    /**
     * Установить значения X и Z для этого вектора из компонентов x и y входного вектора
     *
     * @param XZ Входящий вектор
     */
    public void setXZ(Vector2 XZ) {
        // The Vector2's y component goes into this vector's z; y is left unchanged.
        setXZ(XZ.x, XZ.y);
    }

    public void setXZ(float x, float z) {
        setX(x);
        setZ(z);
    }

    /**
     * Identical to set(float, float, float); both return this.
     */
    public Vector3 setLocal(float x, float y, float z) {
        setX(x);
        setY(y);
        setZ(z);
        return this;
    }

    /**
     * Устанавливает все компоненты в заданные значения.
     *
     * @param vector трехфункциональный вектор
     */
    public void set(Vector3 vector) {
        // Copies through the source's getters. Passing this vector itself is harmless.
        setX(vector.getX());
        setY(vector.getY());
        setZ(vector.getZ());
    }

    /**
     * Reads indexes 0 to 2 only. Shorter arrays throw, and null elements of the Float[] overload
     * throw NullPointerException when unboxed.
     */
    public void set(float[] values) {
        setX(values[0]);
        setY(values[1]);
        setZ(values[2]);
    }

    public void set(Float[] values) {
        setX(values[0]);
        setY(values[1]);
        setZ(values[2]);
    }


    /**
     * Устанавливает все компоненты в заданные значения.
     *
     * @param vector трехфункциональный вектор
     */
    public void set(Vector3f vector) {
        setX(vector.x);
        setY(vector.y);
        setZ(vector.z);
    }

    /**
     * Устанавливает все компоненты в заданные значения.
     *
     * @param vector трехфункциональный вектор
     */
    public void set2(com.jme3.math.Vector3f vector) {
        setX(vector.x);
        setY(vector.y);
        setZ(vector.z);
    }

    /**
     * Преобразование вектора X, Y и Z в массив с плавающей точкой.
     *
     * @return Значения вектора в виде массива значений с плавающей запятой.
     */
    public float[] toArray() {
        // Returns a fresh array each time, so changing it does not affect the vector.
        float[] values = new float[3];
        values[0] = this.getX();
        values[1] = this.getY();
        values[2] = this.getZ();
        return values;
    }

    /**
     * Drops z. getXY returns the same pair.
     */
    public Vector2 toVector2() {
        return new Vector2(getX(), getY());
    }

    public Vector2 getXY() {
        return new Vector2(getX(), getY());
    }

    /**
     * Packs x into the Vector2's x and z into its y, which mirrors setXZ.
     */
    public Vector2 getXZ() {
        return new Vector2(getX(), getZ());
    }

    public Vector3f toVector3f() {
        return new Vector3f(getX(), getY(), getZ());
    }

    @Override
    public String toString() {
        // Uses " , " between components, unlike toStringWithPrecision, which uses ", ".
        return "( " + getX() + " , " + getY() + " , " + getZ() + " )";
    }

    /**
     * Locale.US fixes the decimal separator as a dot regardless of the device locale. Example:
     * (1.5, 2, 3) with 1 decimal place gives "( 1.5, 2.0, 3.0 )".
     */
    public String toStringWithPrecision(int decimalPlaces) {
        // Apply precision to each component
        String xStr = String.format(Locale.US, "%." + decimalPlaces + "f", getX());
        String yStr = String.format(Locale.US, "%." + decimalPlaces + "f", getY());
        String zStr = String.format(Locale.US, "%." + decimalPlaces + "f", getZ());

        // Construct the string representation
        return "( " + xStr + ", " + yStr + ", " + zStr + " )";
    }

    /**
     * Serializes with the Gson instance shared through AssetLoader.getGson(), which is the same
     * source fromJson reads with.
     */
    public String toJson() {
        AssetLoader assetLoader = AssetRoot.assetLoader;
        return AssetLoader.getGson().toJson(this);
    }

    /**
     * Allocates a new result vector and leaves this one unrotated.
     */
    public Vector3 rotate(float roll, float pitch, float yaw) {
        return rotate(roll, pitch, yaw, new Vector3());
    }

    /**
     * Возвращает этот вектор, повернутый на заданные углы, записанный во входной вектор.
     *
     * @param roll  Поворот в градусах вокруг оси Roll (один).
     * @param pitch Поворот в градусах вокруг оси Pitch (два).
     * @param yaw   Поворот в градусах вокруг оси Yaw (три).
     * @param store Этот вектор используется для хранения и имеет повернутые значения.
     * @return Вектор store с повернутыми значениями.
     */
    public Vector3 rotate(float roll, float pitch, float yaw, Vector3 store) {
        // Reuses this thread's scratch quaternion, whose Euler state is overwritten on each call.
        Quaternion rotation = TEMP_QUATERNION.get();
        rotation.setFromEuler(roll, pitch, yaw);
        rotation.rotate(this, store);
        return store;
    }

    /**
     * Вращает данный вектор по предоставленным вращениям.  Повороты необходимо указать в виде вращения вокруг оси Roll (один), Pitch (ось два), а Yaw (ось три).
     *
     * @param roll  Вращение вокруг оси Рол в градусах
     * @param pitch Поворот вокруг оси Pitch в градусах
     * @param yaw   Вращение вокруг оси Yaw в градусах
     */
    public void rotateLocal(float roll, float pitch, float yaw) {
        // Passes this vector as both source and store, so the rotated values replace its own
        // components.
        rotate(roll, pitch, yaw, this);
    }

    /**
     * Вращает данный вектор вокруг другой точки по заданным входным значениям.  Повороты необходимо указать в виде вращения вокруг оси Roll (один), Pitch (ось два), а Yaw (ось три).
     *
     * @param roll   Вращение вокруг оси Рол в градусах
     * @param pitch  Поворот вокруг оси Pitch в градусах
     * @param yaw    Вращение вокруг оси Yaw в градусах
     * @param orbits Точка, вокруг которой выполняется вращение
     * @param store  Этот вектор используется для хранения и возвращается после вращения
     */
    public Vector3 rotateAround(float roll, float pitch, float yaw, Vector3 orbits, Vector3 store) {
        // Shifts the point so that the orbit centre sits at the origin, rotates the offset into
        // store, and then adds the centre back.
        Quaternion rotation = TEMP_QUATERNION.get();
        rotation.setFromEuler(roll, pitch, yaw);
        rotation.rotate(this.getX() - orbits.getX(), this.getY() - orbits.getY(), this.getZ() - orbits.getZ(), store);
        store.setX(store.getX() + orbits.getX());
        store.setY(store.getY() + orbits.getY());
        store.setZ(store.getZ() + orbits.getZ());
        return store;
    }

    public void rotateAroundLocal(float roll, float pitch, float yaw, Vector3 orbits) {
        // Rotates this point about orbits and writes the result back into this vector.
        rotateAround(roll, pitch, yaw, orbits, this);
    }

    /**
     * Every equality check below delegates to VectorComparisons. Whether a method compares exactly
     * or with a tolerance is decided there.
     */
    public boolean equalsComponents(float fx, float fy, float fz) {
        return VectorComparisons.equalsComponents(this, fx, fy, fz);
    }

    public boolean equalsXY(Vector2 vector2) {
        return VectorComparisons.equalsXY(this, vector2);
    }

    /**
     * Despite the name, the value compared against is otherValue as passed to
     * VectorComparisons.equalsValue, not a fixed zero.
     */
    public boolean isZero(float otherValue) {
        return VectorComparisons.equalsValue(this, otherValue);
    }

    public boolean isEqualTo(Vector3 otherVector) {
        return VectorComparisons.equalsVector(this, otherVector);
    }

    public boolean isEqualWithin(Vector3 otherVector, float errorMargin) {
        return VectorComparisons.equalsWithin(this, otherVector, errorMargin);
    }

    public boolean isEqualTo(Vector3f otherVector) {
        return VectorComparisons.equalsVector3f(this, otherVector);
    }

    /**
     * Проверяет, равен ли этот вектор другому вектору или противоположному ему.
     *
     * @param otherVector Другой вектор.
     * @return Возвращает True, если векторы равны или противоположны.
     */
    public boolean equalsOrOpposite(Vector3 otherVector) {
        // The first test is exact float equality. The second negates a copy of otherVector and
        // passes it to isEqualTo, so the opposite direction is judged by VectorComparisons.
        // Example: (1,0,0) and (-1,0,0) are checked as (1,0,0) against (1,0,0).
        return otherVector.getX() == getX() && otherVector.getY() == getY() && otherVector.getZ() == getZ()
                || isEqualTo(otherVector.multiplyComponents(new Vector3(-1.0f)));
    }

    /**
     * Applies FloatRounding to each component.
     */
    public void floorInPlace() {
        // Each component is passed through FloatRounding.round, so the rounding rule is the one
        // FloatRounding applies.
        setX(FloatRounding.round(getX()));
        setY(FloatRounding.round(getY()));
        setZ(FloatRounding.round(getZ()));
    }

    /**
     * Normalizes components of vector by their summ value.
     */
    public void normalizeBySum() {
        // Example: (1,2,1) has sum 4, giving (0.25, 0.5, 0.25). A sum of zero, for instance with
        // (1,-1,0), divides by zero and produces infinities or NaN.
        float x = getX();
        float y = getY();
        float z = getZ();
        float sum = x + y + z;
        set(x / sum, y / sum, z / sum);
    }

    /**
     * Normal of the triangle spanned by the origin, a and b: a × b normalized, stored in out and
     * returned. (1, 0, 0) and (0, 1, 0) give (0, 0, 1); parallel vectors give zero.
     */
    public static Vector3 triangleNormal(Vector3 out, Vector3 a, Vector3 b) {
        // Reads a and b before writing out, so out may be a or b. The result is the same instance
        // as out.
        crossInto(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), out);
        return out.normalizeLocal();
    }

    /**
     * The unit normal of triangle (x0,y0,z0), (x1,y1,z1), (x2,y2,z2): (p1 - p0) x (p2 - p0),
     * normalized, written into out. Counter-clockwise corners face the viewer.
     */
    public static Vector3 triangleNormal(float x0, float y0, float z0, float x1, float y1, float z1,
                                         float x2, float y2, float z2, Vector3 out) {
        // Collinear corners give a zero cross product, which normalizeLocal leaves at zero.
        crossInto(x1 - x0, y1 - y0, z1 - z0, x2 - x0, y2 - y0, z2 - z0, out);
        return out.normalizeLocal();
    }

    /**
     * Normalizes this vector in place and returns it, by the rule of normalizeLocal.
     */
    public Vector3 normalize() {
        // Mutates and returns this vector; normalized is the form that returns a copy.
        return normalizeLocal();
    }
}
