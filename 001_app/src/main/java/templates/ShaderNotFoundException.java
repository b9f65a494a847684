package templates;

/**
 * No shader template has the asked name.
 */
public class ShaderNotFoundException extends RuntimeException {
    public ShaderNotFoundException(String message) {
        super(message);
    }
}
