/*
 * Static helpers for a Quaternion type: exact component comparisons, conversion from the rotation
 * part of a Matrix4f, and normalized linear blending between two rotations. The comparisons use
 * float ==, so components must match exactly, -0.0 equals 0.0 and NaN never matches. Matrix
 * conversion reads only the upper-left 3x3 entries. All three blend methods follow the same steps:
 * clamp the factor, handle null inputs, flip the target when the dot product is negative, blend
 * each component, then normalize. lerp allocates its result, while lerpInto and lerpTo write into
 * a quaternion the caller supplies.
 */
package app.math2;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;

import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;

import math.MathUtil;

public class QuaternionUtils {

    /**
     * True only when all four components equal comp exactly; a null quaternion gives false instead
     * of throwing.
     */
    public static boolean allComponentsEqual(Quaternion q, float comp) {
        if (q == null) return false;
        return q.getW() == comp && q.getX() == comp && q.getY() == comp && q.getZ() == comp;
    }

    /**
     * comp0 to comp3 are checked in w, x, y, z order, which differs from the x, y, z, w argument
     * order of the Quaternion constructor calls in fromMatrix.
     */
    public static boolean componentsEqual(Quaternion q, float comp0, float comp1, float comp2, float comp3) {
        if (q == null) return false;
        return q.getW() == comp0 && q.getX() == comp1 && q.getY() == comp2 && q.getZ() == comp3;
    }

    /**
     * A null on either side gives false, so two null references do not count as equal.
     */
    public static boolean equalComponents(Quaternion q0, Quaternion q1) {
        if (q0 == null || q1 == null) return false;
        return q0.getW() == q1.getW() && q0.getX() == q1.getX() && q0.getY() == q1.getY() && q0.getZ() == q1.getZ();
    }

    /**
     * Each component passes when the absolute values match, so signs may differ per component
     * independently: w 1 with x 0.5 matches w -1 with x 0.5.
     */
    public static boolean matchesAbsolute(Quaternion q0, Quat4f q1) {
        if (q0 == null || q1 == null) return false;
        boolean ok0 = q0.getW() == q1.w || MathUtil.abs(q0.getW()) == Math.abs(q1.w);
        boolean ok1 = q0.getX() == q1.x || MathUtil.abs(q0.getX()) == Math.abs(q1.x);
        boolean ok2 = q0.getY() == q1.y || MathUtil.abs(q0.getY()) == Math.abs(q1.y);
        boolean ok3 = q0.getZ() == q1.z || MathUtil.abs(q0.getZ()) == Math.abs(q1.z);
        return ok0 && ok1 && ok2 && ok3;
    }

    /**
     * Same test as equalComponents without the null guard, so a null argument throws
     * NullPointerException on the first getter call and callers must pass both.
     */
    public static boolean equalComponentsNoNull(Quaternion q0, Quaternion q1) {
        return q0.getW() == q1.getW() && q0.getX() == q1.getX() && q0.getY() == q1.getY() && q0.getZ() == q1.getZ();
    }

    /**
     * Chooses one of four formulas, using the trace when it is positive and otherwise the largest
     * diagonal entry, so the value under the square root does not get near zero and the divisions
     * by s stay stable. Example: the identity matrix has trace 3, so s = sqrt(4)*2 = 4, w = 1 and
     * x = y = z = 0.
     */
    public static Quaternion fromMatrix(Matrix4f matrix) {
        float x;
        float y;
        float z;
        float w;

        float trace = matrix.m00 + matrix.m11 + matrix.m22;

        if (trace > 0) {
            float s = (float) (Math.sqrt(trace + 1.0f) * 2.0f);
            w = s / 4.0f;
            x = (matrix.m21 - matrix.m12) / s;
            y = (matrix.m02 - matrix.m20) / s;
            z = (matrix.m10 - matrix.m01) / s;
            // This branch returns here; the other three fall through to the shared return at the
            // end.
            return new Quaternion(x,y,z,w);
        } else if ((matrix.m00 > matrix.m11) && (matrix.m00 > matrix.m22)) {
            float s = (float) (Math.sqrt(1.0f + matrix.m00 - matrix.m11 - matrix.m22) * 2.0f);
            w = (matrix.m21 - matrix.m12) / s;
            x = s / 4.0f;
            y = (matrix.m01 + matrix.m10) / s;
            z = (matrix.m02 + matrix.m20) / s;
        } else if (matrix.m11 > matrix.m22) {
            float s = (float) (Math.sqrt(1.0f + matrix.m11 - matrix.m00 - matrix.m22) * 2.0f);
            w = (matrix.m02 - matrix.m20) / s;
            x = (matrix.m01 + matrix.m10) / s;
            y = s / 4.0f;
            z = (matrix.m12 + matrix.m21) / s;
        } else {
            float s = (float) (Math.sqrt(1.0f + matrix.m22 - matrix.m00 - matrix.m11) * 2.0f);
            w = (matrix.m10 - matrix.m01) / s;
            x = (matrix.m02 + matrix.m20) / s;
            y = (matrix.m12 + matrix.m21) / s;
            z = s / 4.0f;
        }

        return new Quaternion(x,y,z,w);
    }

    /**
     * Same branch logic as fromMatrix, but the result goes into an existing quaternion. A null
     * target does nothing, so the matrix is not read at all in that case.
     */
    public static void setFromMatrix(Matrix4f matrix, Quaternion quaternion) {
        if(quaternion != null) {
            float x;
            float y;
            float z;
            float w;

            float trace = matrix.m00 + matrix.m11 + matrix.m22;

            if (trace > 0) {
                float s = (float) (Math.sqrt(trace + 1.0f) * 2.0f);
                w = s / 4.0f;
                x = (matrix.m21 - matrix.m12) / s;
                y = (matrix.m02 - matrix.m20) / s;
                z = (matrix.m10 - matrix.m01) / s;
            } else if ((matrix.m00 > matrix.m11) && (matrix.m00 > matrix.m22)) {
                float s = (float) (Math.sqrt(1.0f + matrix.m00 - matrix.m11 - matrix.m22) * 2.0f);
                w = (matrix.m21 - matrix.m12) / s;
                x = s / 4.0f;
                y = (matrix.m01 + matrix.m10) / s;
                z = (matrix.m02 + matrix.m20) / s;
            } else if (matrix.m11 > matrix.m22) {
                float s = (float) (Math.sqrt(1.0f + matrix.m11 - matrix.m00 - matrix.m22) * 2.0f);
                w = (matrix.m02 - matrix.m20) / s;
                x = (matrix.m01 + matrix.m10) / s;
                y = s / 4.0f;
                z = (matrix.m12 + matrix.m21) / s;
            } else {
                float s = (float) (Math.sqrt(1.0f + matrix.m22 - matrix.m00 - matrix.m11) * 2.0f);
                w = (matrix.m10 - matrix.m01) / s;
                x = (matrix.m02 + matrix.m20) / s;
                y = (matrix.m12 + matrix.m21) / s;
                z = s / 4.0f;
            }

            quaternion.setW(w);
            quaternion.setX(x);
            quaternion.setY(y);
            quaternion.setZ(z);
        }
    }
    /**
     * Allocates a new Quaternion on every call; lerpInto with a reused output avoids that.
     */
    public static Quaternion lerp(Quaternion q0, Quaternion q1, float amount) {
        return lerpInto(q0,q1,amount,new Quaternion());
    }

    public static Quaternion lerpInto(Quaternion q0, Quaternion q1, float interpolation, Quaternion out) {
        // The factor is clamped before the null checks, even though the null branches do not use
        // it.
        interpolation = MathUtil.clamp(0.0f,interpolation,1.0f);
        // With one input null the other is copied into out. With both null, out is left untouched
        // and null is returned, so callers must check the result.
        if(q0==null || q1==null) {
            if(q0 != null) {
                out.copyFrom(q0);
                return out;
            }
            else if(q1 != null){
                out.copyFrom(q1);
                return out;
            }
            else return null;
        }
        float dot = q0.getW() * q1.getW() +
                    q0.getX() * q1.getX() +
                    q0.getY() * q1.getY() +
                    q0.getZ() * q1.getZ();
        float f1m = 1 - interpolation;
        // Negative dot product: flip the target to take the shorter arc
        if(dot<0) {
            // q and -q are the same rotation. Example: q0 w = 1, q1 w = -1 gives dot -1; flipping
            // gives w = 1 at factor 0.5, whereas without the flip the blend would reach w = 0.
            out.setW(f1m * q0.getW() + -q1.getW() * interpolation);
            out.setX(f1m * q0.getX() + -q1.getX() * interpolation);
            out.setY(f1m * q0.getY() + -q1.getY() * interpolation);
            out.setZ(f1m * q0.getZ() + -q1.getZ() * interpolation);
        } else {
            out.setW(f1m * q0.getW() + q1.getW() * interpolation);
            out.setX(f1m * q0.getX() + q1.getX() * interpolation);
            out.setY(f1m * q0.getY() + q1.getY() * interpolation);
            out.setZ(f1m * q0.getZ() + q1.getZ() * interpolation);
        }
        // A linear blend shrinks between its endpoints: identity and a 90 degree turn about Z (w =
        // z = 0.707) at 0.5 give w 0.854, z 0.354 and length about 0.924, so normalize must
        // follow.
        out.normalize();
        return out;
    }

    /**
     * Unlike lerpInto, the null checks run before the clamp, and with both inputs null the fail
     * value is copied into out, so fail must then be non-null. Nothing is returned, and the result
     * is normalized with normalizeLocal.
     */
    public static void lerpTo(Quaternion q0, Quaternion q1, float interpolation, Quaternion fail,Quaternion out) {
        if(q0==null || q1==null) {
            if(q0 != null) {
                out.copyFrom(q0);
                return;
            }
            else if(q1 != null){
                out.copyFrom(q1);
                return;
            }
            out.copyFrom(fail);
            return;
        }
        interpolation = MathUtil.clamp(0.0f,interpolation,1.0f);
        float dot = q0.getW() * q1.getW() +
                q0.getX() * q1.getX() +
                q0.getY() * q1.getY() +
                q0.getZ() * q1.getZ();
        float f1m = 1-interpolation;
        // Negative dot product: flip the target to take the shorter arc
        if(dot < 0) {
            // set receives the w blend first, then x, y and z.
            out.set(f1m * q0.getW() + -q1.getW() * interpolation,
                    f1m * q0.getX() + -q1.getX() * interpolation,
                    f1m * q0.getY() + -q1.getY() * interpolation,
                    f1m * q0.getZ() + -q1.getZ() * interpolation);
        } else {
            out.set(f1m * q0.getW() + q1.getW() * interpolation,
                    f1m * q0.getX() + q1.getX() * interpolation,
                    f1m * q0.getY() + q1.getY() * interpolation,
                    f1m * q0.getZ() + q1.getZ() * interpolation);
        }
        out.normalizeLocal();
    }
}
