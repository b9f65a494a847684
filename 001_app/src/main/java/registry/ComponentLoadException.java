package registry;

/**
 * A component could not be read from its saved form; the cause says why.
 */
public class ComponentLoadException extends RuntimeException {
    public ComponentLoadException(Throwable cause) {
        super(cause);
    }
}
