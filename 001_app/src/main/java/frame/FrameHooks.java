package frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners run once a frame by AssetRoot.drawFrame. They stay registered across engine restarts,
 * so static registries (such as BraneVanManager) register once, when their class loads.
 */
public class FrameHooks {
    public static final List<FrameListener> listeners = new ArrayList<>();

    public static void register(FrameListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    /**
     * Runs every listener in registration order. A listener that throws is logged and the others
     * still run.
     */
    public static void dispatchFrame() {
        List<FrameListener> now;
        synchronized (listeners) {
            if (listeners.isEmpty()) return;
            now = new ArrayList<>(listeners);
        }
        for (FrameListener listener : now) {
            try {
                listener.onFrame();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
