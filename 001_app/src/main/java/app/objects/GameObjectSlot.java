/*
 * Keeps one GameObject loaded from the asset named by its key and reloads it whenever it is found
 * no longer alive. Each load is stamped with a new seed, so the seed changes each time regenerate
 * runs. The constructor loads at once; getSeed, cloneObject, ensureCreated and reset each take the
 * lock object before checking liveness, so concurrent callers see a single reload.
 */
package app.objects;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.scene.GameObjectUtils;
import host.EngineHost;
import assets.AssetLoader;
import mathutils.RandomRanges;

public class GameObjectSlot {
    public final String key;
    /**
     * Every synchronized path in this class uses this object.
     */
    public final Object lock;
    public int seed;
    public GameObject gameObject;

    public GameObjectSlot(String objectName) {
        this.lock = new Object();
        this.seed = 0;
        this.key = objectName;
        this.ensureCreated();
    }

    public String getKey() {
        return this.key;
    }

    public int getSeed() {
        synchronized (this.lock) {
            if (GameObjectUtils.isAlive(this.gameObject)) {
                return this.seed;
            } else {
                this.regenerate();
                return this.seed;
            }
        }
    }

    /**
     * Takes no lock and never reloads, so it can return a dead object or null.
     */
    public GameObject getObject() {
        return this.gameObject;
    }

    /**
     * Returns a clone so the caller gets its own copy and the slot keeps its loaded object as the
     * source for later clones.
     */
    public GameObject cloneObject() {
        synchronized (this.lock) {
            if (GameObjectUtils.isAlive(this.gameObject)) {
                return this.gameObject.clone();
            } else {
                this.regenerate();
                if (gameObject != null) {
                    return this.gameObject.clone();
                } else {
                    // Reached when loading the asset produced null.
                    return null;
                }
            }
        }
    }

    /**
     * Takes no lock itself; every call inside this class already holds the lock.
     */
    public final void regenerate() {
        this.gameObject = GameObject.load(
                AssetLoader.readAsset(this.getKey(), EngineHost.getContext()),
                false, false
        );

        int newSeed;

        // New non-zero seed that differs from the previous one
        do {
            newSeed = RandomRanges.nextInt();
        } while (newSeed == this.seed || newSeed == 0);

        this.seed = newSeed;
    }

    public final void ensureCreated() {
        synchronized (this.lock) {
            if (!GameObjectUtils.isAlive(this.gameObject)) this.regenerate();
        }
    }

    /**
     * The nested synchronized block in ensureCreated re-enters the same lock, which Java monitors
     * allow.
     */
    public void reset() {
        synchronized (this.lock) {
            this.gameObject = null;
            this.ensureCreated();
        }
    }
}
