package lists;

import java.util.List;

/**
 * Reads a list element without throwing: null for an index outside the list.
 */
public class ListAccess {
    public static <T> T get(int index, List<T> list) {
        synchronized (list) {
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }
    }
}
