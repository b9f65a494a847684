/*
 * Unchecked EngineException subtype that adds no state or behavior; each of its four constructors
 * passes message and cause straight up.
 */
package app.error2;

public class AudioException extends EngineException {
    public AudioException() {
    }

    public AudioException(String message) {
        super(message);
    }

    public AudioException(String message, Throwable cause) {
        super(message, cause);
    }

    public AudioException(Throwable cause) {
        super(cause);
    }
}
