/*
 * Shares GameObjectSlots by key through weak references, so each key yields the same slot while
 * something else still holds it. Every method synchronizes on the slots list, and expired is only
 * a scratch list inside purgeExpired. References whose slot was collected stay in slots until
 * purgeExpired removes them.
 */
package app.objects;

import java.util.ArrayList;
import java.util.List;

public class SlotRegistry {
    public static final List<SlotReference> slots;
    public static final List<SlotReference> expired;

    public static void clearAll() {
        synchronized (SlotRegistry.slots) {
            SlotRegistry.slots.clear();
            SlotRegistry.expired.clear();
        }
    }

    /**
     * Returns the first live slot with the key; otherwise it creates one, which loads its asset
     * while the registry lock is held, so other callers wait for the load. Dead references with
     * the same key are left in place.
     */
    public static GameObjectSlot acquire(String key) {
        SlotReference ref;

        synchronized (SlotRegistry.slots) {
            for (int i = 0; i < SlotRegistry.slots.size(); i++) {
                ref = SlotRegistry.slots.get(i);

                if (ref.matchesKey(key)) {
                    GameObjectSlot live = ref.getSlot();
                    if (live != null) return live;
                }
            }

            GameObjectSlot slot = new GameObjectSlot(key);
            SlotRegistry.slots.add(new SlotReference(slot, key));
            return slot;
        }
    }

    public static void purgeExpired() {
        synchronized (SlotRegistry.slots) {
            for (int i = 0; i < SlotRegistry.slots.size(); i++) {
                SlotReference slot = SlotRegistry.slots.get(i);

                if (!slot.isAlive()) SlotRegistry.expired.add(slot);
            }

            // SlotReference does not override equals, so this removes exactly the collected
            // references by identity.
            SlotRegistry.slots.removeAll(SlotRegistry.expired);
            SlotRegistry.expired.clear();
        }
    }

    /**
     * Resets every live slot registered under the key, not only the first.
     */
    public static void resetByKey(String key) {
        synchronized (SlotRegistry.slots) {
            for (int i = 0; i < SlotRegistry.slots.size(); i++) {
                SlotReference slot = SlotRegistry.slots.get(i);

                GameObjectSlot live = slot.getSlot();
                if (slot.matchesKey(key) && live != null)
                    live.reset();
            }
        }
    }

    static {
        slots = new ArrayList<SlotReference>();
        expired = new ArrayList<SlotReference>();
    }
}
