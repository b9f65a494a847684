/*
 * Unchecked exception for a failed split; buildSplit throws it when no triangle fits, and split
 * catches it to stop adding skeletons. Each constructor forwards to RuntimeException.
 */
package skinning;

public class SkinningException extends RuntimeException {
    public SkinningException() {
    }

    public SkinningException(String message) {
        super(message);
    }

    public SkinningException(String message, Throwable cause) {
        super(message, cause);
    }

    public SkinningException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public SkinningException(Throwable cause) {
        super(cause);
    }
}
