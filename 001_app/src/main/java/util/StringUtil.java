package util;

/**
 * Text helpers for file format lists.
 */
public class StringUtil {
    /**
     * The formats as one list, separated by "|".
     */
    public static String join(String... formats) {
        return String.join("|", formats);
    }
}
