package frame;

/**
 * Per-frame state of the scene renderer (SceneRenderer.frameState). No pass stores anything in it
 * yet.
 */
public class FrameState {
}
