/*
 * Checked exception thrown when a skeleton split has no room for another bone.
 */
package skinning;

public class JointLimitException extends Exception {
}
