package JAVARuntime;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL wrapper on an OpenGL ES 3.0 context; it takes every OpenGL ES 2.0 call.
 */
public class OGLES3 extends OGLES2 {
    public OGLES3(GL10 gl) {
        super(gl);
    }
}
