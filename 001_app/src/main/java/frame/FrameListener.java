package frame;

/**
 * Called once a frame on the engine thread, after the frame's queued work has run.
 */
public interface FrameListener {
    void onFrame();
}
