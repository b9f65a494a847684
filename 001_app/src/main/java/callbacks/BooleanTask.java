/*
 * Single-method callback that performs work and returns a boolean outcome.
 */
package callbacks;

public interface BooleanTask {
    boolean run();
}
