package exceptions;

/**
 * A lookup by name found no entry of the asked type.
 */
public class EntryNotFoundException extends RuntimeException {
    public EntryNotFoundException(String message) {
        super(message);
    }
}
