/*
 * Unchecked exception that AgentNavBaker.bake catches around addTile to stop at the tile limit,
 * keep the partial mesh and set failed. Each constructor only passes its arguments to
 * RuntimeException.
 */
package branevan;

public class BraneVanLimitException extends RuntimeException {
    public BraneVanLimitException() {
        super();
    }

    public BraneVanLimitException(String message) {
        super(message);
    }

    public BraneVanLimitException(String message, Throwable cause) {
        super(message, cause);
    }

    public BraneVanLimitException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public BraneVanLimitException(Throwable cause) {
        super(cause);
    }
}
