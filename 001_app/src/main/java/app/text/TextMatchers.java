/*
 * Wraps a string in a new java.util.Scanner for token reading.
 */
package app.text;

public abstract class TextMatchers {
    public static java.util.Scanner scannerFor(String str) {
        return new java.util.Scanner(str);
    }
}
