/*
 * Unchecked EngineException subtype with forwarding constructors only, among them the
 * four-argument form that passes suppression and writable-stack-trace flags through to
 * RuntimeException unchanged.
 */
package app.error2;

public class ShaderException extends EngineException {
    public ShaderException() {
    }

    public ShaderException(String message) {
        super(message);
    }

    public ShaderException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShaderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ShaderException(Throwable cause) {
        super(cause);
    }
}
