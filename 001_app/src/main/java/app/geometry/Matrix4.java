package app.geometry;

import android.opengl.Matrix;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import mathutil.MatrixUtil;

/**
 * A 4x4 matrix over a float[16] in OpenGL column-major order (the layout of
 * android.opengl.Matrix): element (row r, column c) is values[c * 4 + r], the translation sits
 * at 12, 13, 14.
 */
public class Matrix4 {
    public final float[] values = new float[16];
    // Scratch for products whose result aliases an operand.
    private final float[] temp = new float[16];

    public Matrix4() {
        Matrix.setIdentityM(values, 0);
    }

    public Matrix4(float[] matrix) {
        set(matrix);
    }

    /**
     * A new identity array.
     */
    public static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    public Matrix4 set(float[] matrix) {
        System.arraycopy(matrix, 0, values, 0, 16);
        return this;
    }

    /**
     * Writes the translation part into out.
     */
    public Vector3 getTranslation(Vector3 out) {
        out.set(values[12], values[13], values[14]);
        return out;
    }

    public Matrix4 setMatrix(float[] matrix) {
        return set(matrix);
    }

    public Matrix4 copyFrom(float[] matrix) {
        return set(matrix);
    }

    /**
     * Sets this matrix to identity.
     */
    public Matrix4 reset() {
        Matrix.setIdentityM(values, 0);
        return this;
    }

    public void copyTo(float[] out) {
        System.arraycopy(values, 0, out, 0, 16);
    }

    /**
     * Copies into out in column-major order (the GL layout) when columnMajor is true, transposed
     * (row-major) otherwise.
     */
    public void copyTo(float[] out, boolean columnMajor) {
        if (columnMajor) {
            copyTo(out);
        } else {
            Matrix.transposeM(out, 0, values, 0);
        }
    }

    /**
     * Inverts in place; a singular matrix is left unchanged.
     */
    public Matrix4 invert() {
        if (Matrix.invertM(temp, 0, values, 0)) {
            System.arraycopy(temp, 0, values, 0, 16);
        }
        return this;
    }

    /**
     * out = this * other; out may be this or other.
     */
    public Matrix4 multiply(Matrix4 other, Matrix4 out) {
        Matrix.multiplyMM(temp, 0, values, 0, other.values, 0);
        System.arraycopy(temp, 0, out.values, 0, 16);
        return out;
    }

    /**
     * Sets translation * rotation * scale.
     */
    public Matrix4 setTransform(Vector3 position, Quaternion rotation, Vector3 scale) {
        MatrixUtil.setRotation(values, rotation);
        float sx = scale.getX(), sy = scale.getY(), sz = scale.getZ();
        for (int r = 0; r < 3; r++) {
            values[r] *= sx;
            values[4 + r] *= sy;
            values[8 + r] *= sz;
        }
        values[12] = position.getX();
        values[13] = position.getY();
        values[14] = position.getZ();
        return this;
    }

    /**
     * Sets translation * rotation, without scale.
     */
    public Matrix4 setTransform(Vector3 position, Quaternion rotation) {
        MatrixUtil.setRotation(values, rotation);
        values[12] = position.getX();
        values[13] = position.getY();
        values[14] = position.getZ();
        return this;
    }

    public Matrix4 setTRS(Vector3 position, Quaternion rotation, Vector3 scale) {
        return setTransform(position, rotation, scale);
    }

    /**
     * Builds the local matrix of a transform from the parts asked for: translation, rotation and
     * scale; a part left out counts as identity.
     */
    public Matrix4 setFromTransform(Transform transform, boolean translation, boolean rotation, boolean scale) {
        if (rotation) {
            MatrixUtil.setRotation(values, transform.getRotation());
        } else {
            Matrix.setIdentityM(values, 0);
        }
        if (scale) {
            Vector3 s = transform.getScale();
            for (int r = 0; r < 3; r++) {
                values[r] *= s.getX();
                values[4 + r] *= s.getY();
                values[8 + r] *= s.getZ();
            }
        }
        if (translation) {
            Vector3 p = transform.getPosition();
            values[12] = p.getX();
            values[13] = p.getY();
            values[14] = p.getZ();
        }
        return this;
    }

    /**
     * Sets a translation followed by a per-axis scale.
     */
    public Matrix4 setTranslationScale(Vector3 position, Vector3 scale) {
        Matrix.setIdentityM(values, 0);
        values[0] = scale.getX();
        values[5] = scale.getY();
        values[10] = scale.getZ();
        values[12] = position.getX();
        values[13] = position.getY();
        values[14] = position.getZ();
        return this;
    }

    /**
     * Sets a translation followed by a uniform scale.
     */
    public Matrix4 setTranslationUniform(Vector3 position, float scale) {
        Matrix.setIdentityM(values, 0);
        values[0] = scale;
        values[5] = scale;
        values[10] = scale;
        values[12] = position.getX();
        values[13] = position.getY();
        values[14] = position.getZ();
        return this;
    }

    /**
     * Transforms in as a point (w = 1) into out; out may be in.
     */
    public Vector3 transformPoint(Vector3 in, Vector3 out) {
        float x = in.getX(), y = in.getY(), z = in.getZ();
        float[] m = values;
        out.set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
        return out;
    }

    public Vector3 transform(Vector3 in, Vector3 out) {
        return transformPoint(in, out);
    }

    /**
     * Transforms in as a direction (w = 0: no translation) into out; out may be in.
     */
    public Vector3 transformDirection(Vector3 in, Vector3 out) {
        float x = in.getX(), y = in.getY(), z = in.getZ();
        float[] m = values;
        out.set(m[0] * x + m[4] * y + m[8] * z,
                m[1] * x + m[5] * y + m[9] * z,
                m[2] * x + m[6] * y + m[10] * z);
        return out;
    }

    /**
     * Transforms the vector in place as a point: rotated, scaled and moved by the translation.
     */
    public Vector3 transformVector(Vector3 vector) {
        return transformPoint(vector, vector);
    }

    /**
     * Expresses out, given in the frame of the three axes, as x*axisX + y*axisY + z*axisZ, then
     * transforms that direction by this matrix; the result replaces out.
     */
    public Vector3 transformByAxes(Vector3 axisX, Vector3 axisY, Vector3 axisZ, Vector3 out) {
        float x = out.getX(), y = out.getY(), z = out.getZ();
        out.set(axisX.getX() * x + axisY.getX() * y + axisZ.getX() * z,
                axisX.getY() * x + axisY.getY() * y + axisZ.getY() * z,
                axisX.getZ() * x + axisY.getZ() * y + axisZ.getZ() * z);
        return transformDirection(out, out);
    }

    /**
     * Length of the first basis column.
     */
    public float getScaleX() {
        return Vector3.length(values[0], values[1], values[2]);
    }

    public float getScaleY() {
        return Vector3.length(values[4], values[5], values[6]);
    }

    public float getScaleZ() {
        return Vector3.length(values[8], values[9], values[10]);
    }

    /**
     * The elements of the first column: rows 0, 1 and 2.
     */
    public float getM00() {
        return values[0];
    }

    public float getM10() {
        return values[1];
    }

    public float getM20() {
        return values[2];
    }

    public Vector3 getScale() {
        return new Vector3(getScaleX(), getScaleY(), getScaleZ());
    }
}
