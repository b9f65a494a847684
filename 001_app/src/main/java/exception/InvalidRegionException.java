package exception;

/**
 * Reached a branch that the ranking's strategies leave no room for.
 */
public class InvalidRegionException extends RuntimeException {
}
