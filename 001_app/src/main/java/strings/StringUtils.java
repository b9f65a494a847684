package strings;

import java.util.UUID;

/**
 * Text helpers of the engine.
 */
public class StringUtils {
    /**
     * A new unique identifier text.
     */
    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }
}
