package JAVARuntime;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL wrapper on an OpenGL ES 3.1 context; it takes every OpenGL ES 3.0 call.
 */
public class OGLES31 extends OGLES3 {
    public OGLES31(GL10 gl) {
        super(gl);
    }
}
