/*
 * Holds a position, rotation quaternion, scale and static flag, and builds a 4x4 model matrix from
 * them on demand, caching it in matrix. The dirty flag works inverted: true means the cached
 * matrix is current, and invalidate sets it false so that the next getMatrix or copyMatrixTo
 * rebuilds it. Static objects therefore rebuild only after invalidate, while non-static objects
 * rebuild on every call. The transient fields are skipped by default serialization, so only the
 * transform and the flag are saved.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils;

import android.opengl.Matrix;
import android.os.Build;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import inspector.Inspectable;

import mathutil.MatrixUtil;

@Deprecated
public class HPO implements Serializable {
    public transient float[] matrix = new float[16];
    public transient boolean dirty = false;

    @Inspectable
    private Vector3 position;
    @Inspectable
    private Quaternion rotation;
    @Inspectable
    private Vector3 scale;
    @Inspectable
    private boolean Static;

    public transient float time;

    /**
     * True when the object is not static or the cache is stale; for example Static=true with
     * dirty=true gives false, so the cached matrix is reused.
     */
    public final boolean needsUpdate() {
        return !Static || !dirty;
    }

    public float getTime() {
        return time;
    }
    /**
     * Rebuilds the cache if needed, then copies all 16 floats into out, which must hold at least
     * 16 entries.
     */
    public void copyMatrixTo(float[] out) {
        if (needsUpdate()) {
            float[] tmp = new float[16];
            // matrix is transient, so after Java deserialization it is null and dirty is false,
            // which forces this rebuild to recreate it.
            if (matrix == null) matrix = new float[16];
            // tmp is set to identity only below API 23; on newer versions it is passed to
            // MatrixUtil.rotate as freshly allocated.
            if(Build.VERSION.SDK_INT < 23)
                Matrix.setIdentityM(tmp, 0);
            // Starts from identity, then applies translation, rotation and scale in that order.
            Matrix.setIdentityM(matrix, 0);
            android.opengl.Matrix.translateM(matrix, 0, position.getX(), position.getY(), position.getZ());
            MatrixUtil.rotate(matrix, tmp, rotation);
            MatrixUtil.scale(matrix, scale);
            dirty = true;
        }
        System.arraycopy(matrix, 0, out, 0, matrix.length);
    }
    /**
     * Returns the cached array itself, not a copy, so writes by the caller change the cached
     * matrix until the next rebuild.
     */
    public float[] getMatrix() {
        if (needsUpdate()) {
            float[] tmp = new float[16];
            if (matrix == null) matrix = new float[16];
            if(Build.VERSION.SDK_INT < 23)
                Matrix.setIdentityM(tmp, 0);
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, position.getX(), position.getY(), position.getZ());
            MatrixUtil.rotate(matrix, tmp, rotation);
            MatrixUtil.scale(matrix, scale);
            dirty = true;
        }
        return matrix;
    }

    /**
     * Builds a fresh rotation-only matrix on every call; the local matrix shadows the field, so
     * the cache is left untouched.
     */
    public float[] getRotationMatrix(){
        float[] tmp = new float[16];
        float[] matrix = new float[16];
        if(Build.VERSION.SDK_INT < 23)
            Matrix.setIdentityM(tmp, 0);
        Matrix.setIdentityM(matrix, 0);
        MatrixUtil.rotate(matrix, tmp, rotation);
        return matrix;
    }

    public HPO() {
        position = new Vector3();
        rotation = new Quaternion();
        scale = new Vector3(1.0F);
        Static = true;
    }

    public HPO(Vector3 position, Quaternion rotation, Vector3 scale, boolean Static) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.Static = Static;
    }
    public HPO(Vector3 position, Quaternion rotation, boolean Static) {
        this.position = position;
        this.rotation = rotation;
        this.scale = new Vector3(1.0F);
        this.Static = Static;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    public void invalidate() {
        this.dirty = false;
    }

    public boolean isStatic() {
        return Static;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setPosition(Vector3 position) {
        this.position = position;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public void setScale(Vector3 scale) {
        this.scale = scale;
    }

    public void setStatic(boolean aStatic) {
        Static = aStatic;
    }

    /**
     * Creates the JAVARuntime.HPO wrapper on the first call and returns that same instance
     * afterwards.
     */
    public JAVARuntime.HPO getWrapper() {
        if (wrapper == null) wrapper = new JAVARuntime.HPO(this);
        return wrapper;
    }

    public JAVARuntime.HPO wrapper;
}
