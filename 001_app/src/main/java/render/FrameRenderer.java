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
}
