/*
 * Final class that declares no members and does nothing.
 */
package app.geometry.sweep;

public final class Geometry {
}
