package serialization;

/**
 * The save or restore that a handler works within.
 */
public class SerializationContext {
}
