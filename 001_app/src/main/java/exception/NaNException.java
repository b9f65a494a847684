package exception;

/**
 * The ranking's input holds a NaN and its strategy is FAILED.
 */
public class NaNException extends RuntimeException {
}
