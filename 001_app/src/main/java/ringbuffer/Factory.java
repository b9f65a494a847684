package ringbuffer;

/**
 * Makes the entries a ring buffer is filled with before use.
 */
public interface Factory<T> {
    T create();
}
