package memory;

/**
 * Told by a NativeBuffer when its native memory is let go: the address, the buffer's type and
 * whether it was pinned.
 */
public interface BufferCallback {

    void onBuffer(long address, int type, boolean pinned);
}
