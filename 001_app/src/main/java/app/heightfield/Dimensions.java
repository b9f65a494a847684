/*
 * Plain mutable holder for public row, column and layer counts.
 */
package app.heightfield;

public class Dimensions {
    public int rows;
    public int cols;

    public int layers;
}
