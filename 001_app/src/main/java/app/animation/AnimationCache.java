/*
 * Shares loaded animations by asset key. Callers get an AnimationHandle that the cache holds only
 * weakly. acquire returns a live handle for the key, or deserializes the file and records a new
 * entry. release drops the live entry for the key and loads it again. prune removes entries whose
 * handle has been garbage-collected and deactivates the listener once nothing is left. The
 * listener runs prune when it is detached, and acquire and release reactivate it. All access to
 * both lists goes through the entries monitor.
 */
package app.animation;

import com.evnerio.granny7.Engines.Engine.Animation.Animation;

import assets.AssetLoader;
import app.module.EngineModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnimationCache {
    /**
     * Entries keep their handles only weakly, so a cached animation lives only as long as some
     * caller holds its handle.
     */
    public static final List<CacheEntry> entries = new ArrayList<>();
    /**
     * Scratch list for prune; it is filled and emptied inside one locked pass.
     */
    public static final List<CacheEntry> expired = new ArrayList<>();

    /**
     * Runs a prune whenever this module is detached.
     */
    public static final EngineModule listener = new EngineModule() {
        @Override
        public void onDetached() {
            AnimationCache.update();
        }
    };

    public static void update() {
        prune();
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
            expired.clear();
        }
    }

    /**
     * Returns the live cached handle for the key, or loads, names and caches a new one. Returns
     * null when there is no such file or deserialization yields null, and then nothing is cached.
     */
    public static AnimationHandle acquire(String key) {
        synchronized (entries) {
            listener.activate();
            for (int i = 0; i < entries.size(); i++) {
                CacheEntry entry = entries.get(i);
                // Entries whose handle was collected are skipped, so a key whose handle has died
                // is loaded again and gets a second entry until prune removes the dead one.
                if (entry.isAlive() && entry.matches(key)) return entry.getHandle();
            }
            Animation animation = Animation.deserialize(AssetLoader.readText(key));
            if (animation != null) {
                // The key becomes the animation's name, which is how AnimationHandle.getName
                // reports it.
                animation.name = key;
                AnimationHandle handle = new AnimationHandle(animation);
                entries.add(new CacheEntry(handle, key));
                return handle;
            }
            return null;
        }
    }

    // Evicts the cached entry for the key and loads the animation again.
    public static void release(String key){
        synchronized (entries) {
            listener.activate();
            for (int i = 0; i < entries.size(); i++) {
                CacheEntry entry = entries.get(i);
                if (entry.isAlive() && entry.matches(key)) {
                    // Removing inside the loop is fine only because the loop breaks right after.
                    entries.remove(entry);
                    break;
                }
            }
            // acquire locks the same monitor again, which Java's reentrant monitors allow.
            acquire(key);
        }
    }

    public static void prune(){
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                CacheEntry entry = entries.get(i);
                // Dead entries are gathered first and removed afterwards, so the list is never
                // changed while it is being indexed.
                if (!entry.hasReference()) expired.add(entry);
            }

            if (!expired.isEmpty()) {
                entries.removeAll(expired);
                expired.clear();
            }

            if (entries.isEmpty()) listener.deactivate();
        }
    }

    public static class CacheEntry {
        public final String key;
        public WeakReference<AnimationHandle> reference = null;

        public CacheEntry(AnimationHandle handle, String key) {
            this.reference = new WeakReference<>(handle);
            this.key = key;
        }

        public boolean matches(String key) {
            return this.key.equals(key);
        }

        public AnimationHandle getHandle() {
            return reference.get();
        }

        public String getKey() {
            return key;
        }

        public boolean hasReference() {
            return reference.get() != null;
        }

        public boolean isAlive() {
            return reference.get() != null;
        }
    }
}
