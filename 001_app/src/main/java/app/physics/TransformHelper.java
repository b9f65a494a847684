package app.physics;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.geometry.Matrix4;

/**
 * Exposes static methods to transform vectors, normals and points by the GameObject's transform.
 */
public class TransformHelper {

    /**
     * Each thread gets its own scratch matrices, so concurrent callers do not overwrite each
     * other. Every call reuses them, so their contents are only valid until the next call on that
     * thread.
     */
    public static final ThreadLocal<Matrix4> contextA = new ThreadLocal<Matrix4>() {

        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    public static final ThreadLocal<Matrix4> contextB = new ThreadLocal<Matrix4>() {

        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    public static final ThreadLocal<Matrix4> contextC = new ThreadLocal<Matrix4>() {

        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Changes normal in place and leaves it at unit length. object.parent must not be null.
     */
    public static void applyTransform(Vector3 normal, GameObject object) {


        Matrix4 mat4 = contextA.get();
        mat4.setFromTransform(object.parent.transform, false, true, false);
        mat4.invert();
        mat4.transformByAxes(object.transform.getRight(new Vector3()), object.transform.getUp(new Vector3()), object.transform.getForward(new Vector3()), normal);
        normal.normalize();
    }

    public static void applyInverseTransform(Vector3 normal,GameObject object){
    Matrix4 mat4 = contextA.get();
    Matrix4 mat4b = contextB.get();
    Matrix4 mat4c=contextC.get();
    mat4.setFromTransform(object.parent.transform, true, true, false);
    mat4.invert();
        object.transform.copyMatrixTo(mat4b);
    // mat4c receives the inverted parent matrix multiplied by the object's own matrix. It is then
    // applied to normal in place.
    mat4.multiply(mat4b,mat4c);
    mat4c.transformVector(normal);
}

    public static void applyDirection(Vector3 inDirection, GameObject object, Vector3 outDirection) {

        Matrix4 mat4 = contextA.get();

        mat4.setFromTransform(object.parent.transform, true, true, false);
        mat4.invert();

        mat4.transformDirection(inDirection, outDirection);
    }
}
