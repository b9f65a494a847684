package render.gpu;

/**
 * Simple counter that can be reset.
 */
public class Counter {
    /**
     * Incremented by callers directly; nothing here synchronizes access to it.
     */
    public int count = 0;

    public void reset() {
        count = 0;
    }
}
