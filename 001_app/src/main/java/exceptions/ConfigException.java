/*
 * Unchecked exception for configuration errors, with the four usual constructor forms (none,
 * message, message with cause, cause), so callers need not declare it.
 */
package exceptions;

public class ConfigException extends RuntimeException {

    public ConfigException() {
    }

    public ConfigException(final String message) {
        super(message);
    }

    public ConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ConfigException(final Throwable cause) {
        super(cause);
    }

}
