/*
 * Unchecked EngineException subtype with no state of its own; its constructors only forward the
 * message and cause to EngineException.
 */
package app.error2;

public class LayoutException extends EngineException {
    public LayoutException() {
    }

    public LayoutException(String message) {
        super(message);
    }

    public LayoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public LayoutException(Throwable cause) {
        super(cause);
    }
}
