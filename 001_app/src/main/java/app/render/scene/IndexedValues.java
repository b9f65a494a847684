/*
 * Pairs a float array with an int index; the empty constructor leaves them null and 0.
 */
package app.render.scene;

public class IndexedValues {
    public float[] values;
    public int index;

    public IndexedValues () {}

    public IndexedValues (float[] values, int index) {
        this.values = values;
        this.index = index;
    }
}
