/*
 * Pairs a weak reference to a GameObjectSlot with its key, so a slot can be found by key without
 * the reference keeping it from garbage collection; the key stays readable after the slot is
 * collected.
 */
package app.objects;

import java.lang.ref.WeakReference;

public class SlotReference {
    public WeakReference<GameObjectSlot> ref;
    public final String key;

    public SlotReference(GameObjectSlot slot, String key) {
        this.ref = null;
        this.ref = new WeakReference<GameObjectSlot>(slot);
        this.key = key;
    }

    public boolean matchesKey(String key) {
        return this.key.equals(key);
    }

    public GameObjectSlot getSlot() {
        return this.ref.get();
    }

    public String getKey() {
        return this.key;
    }

    public boolean isAlive() {
        return this.ref.get() != null;
    }
}
