package app.gl2;

/**
 * The GL helper for an OpenGL ES 3.1 context, where programs may carry a geometry stage (the
 * wireframe pass uses one); it takes every OpenGL ES 3.0 call.
 */
public class GL31Renderer extends GlRenderer {

    public GL31Renderer() {
        super();
    }
}
