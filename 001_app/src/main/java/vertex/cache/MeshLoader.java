package vertex.cache;

import android.content.Context;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import app.vertex.VertexFileIO;
import assets.AssetLoader;
import host.EngineHost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Loads meshes from vertex files and keeps the loaded and generated meshes by key (a file path,
 * "@@ASSET@@" + path for app assets, or a generated id), so one file is read once.
 */
public class MeshLoader {

    public interface MeshProgressListener {
        /**
         * Loading progress from 0 to 1.
         */
        void setProgress(float progress);
    }

    private static final String ASSET_PREFIX = "@@ASSET@@";

    /**
     * Guards both maps.
     */
    private static final Object lock = new Object();
    private static final Map<String, Vertex> byKey = new HashMap<>();
    private static final Map<Vertex, String> keys = new IdentityHashMap<>();

    /**
     * Loads a vertex file; path keeps its "@@ASSET@@" prefix when isAsset is true. Unless
     * forceReload is set, a mesh already loaded from the same file is returned. Null when the file
     * can't be read.
     */
    public static Vertex load(String path, boolean isAsset, boolean forceReload, MeshProgressListener listener) {
        if (isAsset && path.startsWith(ASSET_PREFIX)) {
            path = path.substring(ASSET_PREFIX.length());
        }
        return loadVertex(path, isAsset, EngineHost.getContext(), forceReload, listener);
    }

    /**
     * Loads a vertex file from the app assets (fromAssets, path without the prefix) or from the
     * file system. Unless forceReload is set, a mesh already loaded from the same file is
     * returned. The mesh is cached and its filePath is the cache key. Null when the file can't be
     * read.
     */
    public static Vertex loadVertex(String path, boolean fromAssets, Context context, boolean forceReload, final MeshProgressListener listener) {
        // Any other relative path is a file of the game folder, as every path of a world file is.
        if (!fromAssets && !new File(path).isAbsolute()) {
            path = AssetLoader.resolve(path).substring(ASSET_PREFIX.length());
            fromAssets = true;
        }
        String key = fromAssets ? ASSET_PREFIX + path : path;
        if (!forceReload) {
            Vertex cached = get(key);
            if (cached != null) {
                if (listener != null) listener.setProgress(1f);
                return cached;
            }
        }

        VertexFileIO.ProgressListener progress = listener == null ? null : new VertexFileIO.ProgressListener() {
            @Override
            public void setProgress(float value) {
                listener.setProgress(value);
            }
        };

        Vertex vertex;
        if (fromAssets) {
            String assetPath = path.startsWith("/") ? path.substring(1) : path;
            try (InputStream in = context.getAssets().open(assetPath)) {
                vertex = VertexFileIO.readInputStream(in, progress);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            vertex = VertexFileIO.readFile(new File(path), progress);
        }

        if (vertex != null) {
            vertex.filePath = key;
            cache(key, vertex);
        }
        return vertex;
    }

    /**
     * The cached mesh under key, or null.
     */
    private static Vertex get(String key) {
        synchronized (lock) {
            return byKey.get(key);
        }
    }

    /**
     * Stores the mesh under key, replacing what was there; a mesh already cached under another
     * key moves to this one.
     */
    public static void cache(String key, Vertex vertex) {
        if (key == null || vertex == null) return;
        synchronized (lock) {
            String oldKey = keys.remove(vertex);
            if (oldKey != null) byKey.remove(oldKey);
            Vertex previous = byKey.put(key, vertex);
            if (previous != null && previous != vertex) keys.remove(previous);
            keys.put(vertex, key);
        }
    }

    public static boolean isCached(Vertex vertex) {
        synchronized (lock) {
            return vertex != null && keys.containsKey(vertex);
        }
    }

    /**
     * Drops the mesh from the cache; the next load of its file reads it again.
     */
    public static void release(Vertex vertex) {
        synchronized (lock) {
            String key = keys.remove(vertex);
            if (key != null) byKey.remove(key);
        }
    }
}
