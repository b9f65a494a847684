package mathutil;

import android.opengl.Matrix;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Helpers over 4x4 float[16] matrices in OpenGL column-major order (the layout of
 * android.opengl.Matrix).
 */
public class MatrixUtil {

    // Per-thread scratch for products whose result aliases an operand.
    private static final ThreadLocal<float[]> scratch = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };
    private static final ThreadLocal<float[]> rotationScratch = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * Copies the 16 values of src into dst.
     */
    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    public static void copyMatrix(float[] src, float[] dst) {
        copy(src, dst);
    }

    public static void copyInto(float[] src, float[] dst) {
        copy(src, dst);
    }

    /**
     * True when the 16 values are exactly equal.
     */
    public static boolean matches(float[] a, float[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        for (int i = 0; i < 16; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    public static boolean matricesEqual(float[] a, float[] b) {
        return matches(a, b);
    }

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    /**
     * Post-multiplies m by a translation.
     */
    public static void translate(float[] m, Vector3 v) {
        Matrix.translateM(m, 0, v.getX(), v.getY(), v.getZ());
    }

    /**
     * Writes the rotation matrix of the (unit) quaternion q into m.
     */
    public static void setRotation(float[] m, Quaternion q) {
        float x = q.getX(), y = q.getY(), z = q.getZ(), w = q.getW();
        float xx = x * x, yy = y * y, zz = z * z;
        float xy = x * y, xz = x * z, yz = y * z;
        float wx = w * x, wy = w * y, wz = w * z;
        m[0] = 1f - 2f * (yy + zz);
        m[1] = 2f * (xy + wz);
        m[2] = 2f * (xz - wy);
        m[3] = 0f;
        m[4] = 2f * (xy - wz);
        m[5] = 1f - 2f * (xx + zz);
        m[6] = 2f * (yz + wx);
        m[7] = 0f;
        m[8] = 2f * (xz + wy);
        m[9] = 2f * (yz - wx);
        m[10] = 1f - 2f * (xx + yy);
        m[11] = 0f;
        m[12] = 0f;
        m[13] = 0f;
        m[14] = 0f;
        m[15] = 1f;
    }

    /**
     * Post-multiplies m by the rotation of q; tmp (16 floats) receives the rotation matrix.
     */
    public static void rotate(float[] m, float[] tmp, Quaternion q) {
        setRotation(tmp, q);
        multiply(m, m, tmp);
    }

    /**
     * Post-multiplies m by the rotation of q.
     */
    public static void rotate(float[] m, Quaternion q) {
        float[] s = scratch.get();
        float[] r = rotationScratch.get();
        setRotation(r, q);
        Matrix.multiplyMM(s, 0, m, 0, r, 0);
        System.arraycopy(s, 0, m, 0, 16);
    }

    /**
     * Post-multiplies m by a scale.
     */
    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    public static void scale(float[] m, float s) {
        Matrix.scaleM(m, 0, s, s, s);
    }

    public static void scale(float[] m, Vector3 s) {
        Matrix.scaleM(m, 0, s.getX(), s.getY(), s.getZ());
    }

    public static void scaleUniform(float[] m, float s) {
        scale(m, s);
    }

    public static void scaleBy(float[] m, Vector3 s) {
        scale(m, s);
    }

    /**
     * out = a * b; out may be the same array as a or b.
     */
    public static void multiply(float[] out, float[] a, float[] b) {
        float[] s = scratch.get();
        Matrix.multiplyMM(s, 0, a, 0, b, 0);
        System.arraycopy(s, 0, out, 0, 16);
    }

    public static void multiplyInto(float[] out, float[] a, float[] b) {
        multiply(out, a, b);
    }
}
