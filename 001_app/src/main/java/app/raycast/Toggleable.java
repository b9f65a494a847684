/*
 * Contract for objects that report whether they are enabled.
 */
package app.raycast;

public interface Toggleable {
     boolean isEnabled();
}
