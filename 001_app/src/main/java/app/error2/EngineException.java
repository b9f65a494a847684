/*
 * Unchecked root of this package's exception family; every constructor forwards to the matching
 * RuntimeException constructor, including the one controlling suppression and writable stack
 * traces.
 */
package app.error2;

public class EngineException extends RuntimeException {
    public EngineException() {
    }

    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public EngineException(Throwable cause) {
        super(cause);
    }
}
