package JAVARuntime;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL wrapper on an OpenGL ES 2.0 context.
 */
public class OGLES2 extends OGLES {
    public OGLES2(GL10 gl) {
        super(gl);
    }
}
