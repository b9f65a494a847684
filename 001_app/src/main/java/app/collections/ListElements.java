package app.collections;

import java.util.List;

/**
 * Safe element access for lists that may change size while they are read.
 */
public class ListElements {

    /**
     * The item at index, or null when the list is null or the index is out of range.
     */
    public static <T> T getOrNull(int index, List<T> list) {
        if (list == null || index < 0 || index >= list.size()) return null;
        try {
            return list.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
