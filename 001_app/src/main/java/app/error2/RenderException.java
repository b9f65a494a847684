/*
 * EngineException subtype whose constructors all forward unchanged, including the four-argument
 * one that lets callers turn off suppression or stack trace capture when throwing it.
 */
package app.error2;

public class RenderException extends EngineException {
    public RenderException() {
    }

    public RenderException(String message) {
        super(message);
    }

    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }

    public RenderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public RenderException(Throwable cause) {
        super(cause);
    }
}
