package JAVARuntime;

import app.concurrent.WorkerPool;
import assets.AssetLoader;
import core.AssetRoot;
import host.EngineHost;
import render.RenderStats;

/**
 * Loads another world in place of the running one. The swap happens at the start of the next
 * frame, so the frame in progress ends on the world it began with.
 */
public final class WorldController {
    public static void loadWorld(WorldFile file) {
        String path = pathOf(file);
        RenderStats.post(() -> AssetRoot.loadWorld(path, EngineHost.getContext()));
    }

    /**
     * Reads the file off the engine thread first; only the swap waits for a frame.
     */
    public static void loadWorldAsync(WorldFile file) {
        String path = pathOf(file);
        WorkerPool.execute(() -> {
            String text = AssetLoader.readAsset(path, EngineHost.getContext());
            RenderStats.post(() -> AssetRoot.loadWorldText(path, text));
        });
    }

    static String pathOf(WorldFile file) {
        if (file == null || file.path == null || file.path.isEmpty()) {
            throw new IllegalArgumentException("WorldFile is empty");
        }
        return file.path;
    }
}
