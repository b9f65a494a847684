package JAVARuntime;

import core.AssetRoot;
import render.RenderStats;

/**
 * The engine thread for scripts: the API runs there, and work from elsewhere is handed to it.
 */
public final class Thread {
    /**
     * Throws unless called on the engine thread (the thread that draws the frames).
     */
    public static void requestEngineThread() {
        java.lang.Thread engine = AssetRoot.engineThread;
        if (engine != null && engine != java.lang.Thread.currentThread()) {
            throw new IllegalStateException("This call must run on the engine thread, use Thread.runOnEngine");
        }
    }

    /**
     * The GL thread is the engine thread.
     */
    public static void requestOpenglEngineThread() {
        requestEngineThread();
    }

    /**
     * Runs at the start of the next frame, on the engine thread.
     */
    public static void runOnEngine(Runnable runnable) {
        RenderStats.post(runnable);
    }
}
