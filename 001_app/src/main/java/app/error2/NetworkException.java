/*
 * EngineException subtype that only forwards message and cause; being unchecked, callers need not
 * declare it on their method signatures.
 */
package app.error2;

public class NetworkException extends EngineException {
    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
