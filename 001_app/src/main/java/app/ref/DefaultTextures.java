package app.ref;

/**
 * Compressed texture formats the GL context offers, set by GLRenderer from GL_EXTENSIONS.
 */
public class DefaultTextures {
    public static boolean atcSupported;
    public static boolean s3tcSupported;
}
