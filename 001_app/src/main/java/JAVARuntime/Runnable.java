package JAVARuntime;

/**
 * Work handed to the engine thread (RenderStats.post/queue) or to scripts' Thread.runOnEngine.
 */
public interface Runnable {
    void run();
}
