/*
 * EngineException subtype with four plain forwarding constructors; their declaration order has no
 * effect on behavior.
 */
package app.error2;

public class SceneException extends EngineException {
    public SceneException(Throwable cause) {
        super(cause);
    }

    public SceneException() {
    }

    public SceneException(String message) {
        super(message);
    }

    public SceneException(String message, Throwable cause) {
        super(message, cause);
    }

}
