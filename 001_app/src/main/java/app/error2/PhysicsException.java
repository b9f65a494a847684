/*
 * Unchecked EngineException subtype with five forwarding constructors, one of them passing the
 * suppression and writable-stack-trace flags through, so callers can build it without a captured
 * stack trace.
 */
package app.error2;

public class PhysicsException extends EngineException {
    public PhysicsException() {
    }

    public PhysicsException(String message) {
        super(message);
    }

    public PhysicsException(String message, Throwable cause) {
        super(message, cause);
    }

    public PhysicsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public PhysicsException(Throwable cause) {
        super(cause);
    }
}
