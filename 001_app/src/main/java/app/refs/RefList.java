package app.refs;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose removals wait for purge(): remove only marks an entry, so loops over get/size
 * may remove the entry at hand without skipping the next one. Every method locks the list, so it
 * can also be used as the lock of a longer sequence.
 */
public class RefList<T> {
    public final List<T> items = new ArrayList<>();
    public final List<T> removed = new ArrayList<>();

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized T get(int index) {
        return items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Marks the entry; it stays visible to get and size until the next purge.
     */
    public synchronized void remove(T item) {
        if (!removed.contains(item)) removed.add(item);
    }

    /**
     * Drops the entries marked by remove.
     */
    public synchronized void purge() {
        if (removed.isEmpty()) return;
        items.removeAll(removed);
        removed.clear();
    }
}
