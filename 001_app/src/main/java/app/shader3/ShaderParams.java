package app.shader3;

/**
 * Per-program copies of the matrices last uploaded, so a pass can skip uploading the same
 * projection or view again.
 */
public class ShaderParams {
    public final float[] cachedProjection = new float[16];
    public final float[] cachedView = new float[16];
}
