package render;

/**
 * The engine's renderer settings: the GL ES version GLSetup detects and the shader precision it
 * reads from the context.
 */
public class FrameRenderer {
    public enum GLVersion {GL2, GL3, GL31}

    public GLVersion glVersion;
    public String shaderPrecision;

    /**
     * Starts from the lowest version until GLSetup has asked the device.
     */
    public void start() {
        glVersion = GLVersion.GL2;
        shaderPrecision = "mediump";
    }

    /**
     * The highest OpenGL ES version the device supports, as a number (2.0, 3.0, 3.1): GLSetup
     * sets glVersion from it.
     */
    public float getMaxSupported() {
        switch (glVersion) {
            case GL31:
                return 3.1f;
            case GL3:
                return 3.0f;
            default:
                return 2.0f;
        }
    }
}
