package app.gl3;

/**
 * Called by GLSetup.refreshGlState once the shader precision of a new GL context is known.
 */
public interface GLStateCallback {
    void onGlStateReady();
}
