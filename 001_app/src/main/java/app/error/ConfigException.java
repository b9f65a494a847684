package app.error;

/**
 * Runtime exception derived from {@link EngineException}.
 */
public class ConfigException extends EngineException {

    /**
     * Constructs a new engine exception with no detail message.
     */
    public ConfigException() {
        super();
    }

    /**
     * Constructs a new engine exception with the specified detail message.
     *
     * @param message the detail message
     */
    public ConfigException(String message) {
        super(message);
    }

    /**
     * Constructs a new engine exception with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause   the cause
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new engine exception with the specified detail message,
     * cause, suppression enabled or disabled, and writable stack trace
     * enabled or disabled.
     *
     * @param message            the detail message
     * @param cause              the cause
     * @param enableSuppression  whether or not suppression is enabled
     * @param writableStackTrace whether or not the stack trace should be writable
     */
    public ConfigException(String message, Throwable cause,
                              boolean enableSuppression,
                              boolean writableStackTrace) {
        // When writableStackTrace is false the trace stays empty, and when enableSuppression is
        // false suppressed exceptions are dropped.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructs a new engine exception with the specified cause.
     *
     * @param cause the cause
     */
    public ConfigException(Throwable cause) {
        // The detail message becomes cause.toString(), or null when cause is null.
        super(cause);
    }
}
