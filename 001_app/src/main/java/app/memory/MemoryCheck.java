/*
 * Checks that the maximum heap minus the heap already reserved, in megabytes, is at least the
 * requested amount.
 */
package app.memory;

public class MemoryCheck {
    public static boolean hasFreeMemory(float megabytes) {
        float memory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / 1024.0 / 1024.0)
                - (float) (Runtime.getRuntime().totalMemory() * 1.0 / 1024.0 / 1024.0);
        return (memory) >= megabytes;
    }
}
