/*
 * Holds two public mutable ints, first and second, set at construction.
 */
package render.gpu;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
