package ringbuffer;

/**
 * Receives the entries published to a ring buffer, in sequence order.
 */
public interface EventListener<T> {
    void onEvent(T event, long sequence, boolean endOfBatch);
}
