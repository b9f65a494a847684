/*
 * Single-method callback that runs work with no arguments and no result.
 */
package callbacks;

public interface Task {
    void run();
}
