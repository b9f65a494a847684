package collections;

import java.util.List;

/**
 * Small helpers over java.util collections.
 */
public class CollectionUtils {
    /**
     * Removes every null element in place, keeping the order of the others.
     */
    public static void removeNulls(List<?> list) {
        if (list == null) return;
        list.removeIf(e -> e == null);
    }
}
