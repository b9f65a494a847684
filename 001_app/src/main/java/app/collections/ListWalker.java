package app.collections;

import app.lists.ListVisitor;

import java.util.List;

/**
 * Walks a list by index, reading the size again at every step, so a visitor that removes or adds
 * items does not break the walk.
 */
public class ListWalker<T> {

    /**
     * Calls begin with the size, then visit for every non-null item in order. A null list is
     * skipped.
     */
    public void walk(List<T> list, IndexedVisitor<T> visitor) {
        if (list == null) return;
        visitor.begin(list.size());
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (item != null) visitor.visit(item, i);
        }
    }

    /**
     * Returns the first non-null result of visit (for an item) or empty (for a null slot), or null
     * when none gives one or the list is null.
     */
    public Object walk(List<T> list, ListVisitor<T> visitor) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            Object result = item != null ? visitor.visit(item, i) : visitor.empty(i);
            if (result != null) return result;
        }
        return null;
    }
}
