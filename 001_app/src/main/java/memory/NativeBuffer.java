package memory;

/**
 * An object that owns native memory reached through an address (a texture's native handle). The
 * buffer cleaners read its address and type, mark it released once, and register a callback for
 * releases that happen elsewhere.
 */
public interface NativeBuffer {

    boolean isReleased();

    /**
     * False once the native memory is gone or was never allocated.
     */
    boolean isValid();

    long getAddress();

    /**
     * Compared with RenderStats.RELEASABLE_TYPE: only that type is handed to a cleaner's listener.
     */
    int getType();

    /**
     * SplitBufferCleaner releases pinned buffers at once or on flush; the rest wait for finish.
     */
    boolean isPinned();

    /**
     * Marks the buffer released so that tracking it again does nothing; the memory itself is freed
     * by the cleaner's listener.
     */
    void markReleased();

    void setCallback(BufferCallback callback);
}
