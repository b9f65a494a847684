/*
 * Marker annotation with no members and default CLASS retention, so runtime reflection cannot see
 * it.
 */
package timing;

public @interface Marker {
}
