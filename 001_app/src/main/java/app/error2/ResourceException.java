/*
 * Unchecked EngineException subtype that only forwards message and cause; it carries no fields and
 * overrides nothing from its parent.
 */
package app.error2;

public class ResourceException extends EngineException {
    public ResourceException() {
    }

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }
}
