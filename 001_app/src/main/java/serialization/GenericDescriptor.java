package serialization;

/**
 * Describes a class whose values are saved as Variables, by its handler.
 */
public class GenericDescriptor {
    public final GenericHandler handler;

    public GenericDescriptor(GenericHandler handler) {
        this.handler = handler;
    }
}
