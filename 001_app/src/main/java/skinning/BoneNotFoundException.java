/*
 * Unchecked exception for a bone id that has no entry; Skeleton.findBone throws it naming the id,
 * and each constructor passes its arguments straight to RuntimeException.
 */
package skinning;

public class BoneNotFoundException extends RuntimeException {
    public BoneNotFoundException() {
    }

    public BoneNotFoundException(String message) {
        super(message);
    }

    public BoneNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public BoneNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public BoneNotFoundException(Throwable cause) {
        super(cause);
    }
}
