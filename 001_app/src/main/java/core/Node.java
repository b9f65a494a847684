package core;

/**
 * Base of the engine's plain data objects (collision records, navigation agents, poses, shader
 * programs).
 */
public class Node {
    /**
     * Releases what the object holds outside the Java heap; a plain node holds nothing.
     */
    public void dispose() {
    }
}
