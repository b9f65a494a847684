/*
 * Pairs a name string with a path string, both public and mutable.
 */
package render.gpu;

public class StringPair {
    public String name;
    public String path;
    public StringPair(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
