/*
 * Fixed-size float grid over FloatSeq, stored row-major: cell (row, col) lives at row * columns +
 * col, so the cells of one row are contiguous. getAt and setAt validate coordinates through
 * checkedIndex, while the Unchecked variants go through uncheckedIndex with no validation.
 */
package app.buffer;

public class Grid2D extends FloatSeq {

    public int rows;
    public int columns;

    public Grid2D(int rows, int columns) {
        this(rows, columns, false);
    }

    public Grid2D(int rows, int columns, boolean fill) {
        super(rows * columns);

        this.rows = rows;
        this.columns = columns;

        if (fill) {
            for (int i = 0; i < super.size(); ++i) {
                super.append(0);
            }
        }
    }

    /**
     * No bounds check: a col past the last column spills into the next row, e.g. with 4 columns
     * (0, 5) gives 5, which is cell (1, 1).
     */
    public final int uncheckedIndex(int row, int col) {
        return row * columns + col;
    }

    /**
     * Throws IndexOutOfBoundsException for any negative or too-large coordinate; e.g. in a 3x4
     * grid, (2, 1) gives 2 * 4 + 1 = 9.
     */
    public final int checkedIndex(int row, int col) {
        if (row < 0 || col < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (row >= rows || col >= columns) {
            throw new IndexOutOfBoundsException();
        }

        return row * columns + col;
    }

    public float getAt(int row, int col) {
        return super.getFloat(checkedIndex(row, col));
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public float getUnchecked(int row, int col) {
        return super.getFloat(uncheckedIndex(row, col));
    }

    public void setAt(int row, int col, float value) {
        super.set(checkedIndex(row, col), value);
    }

    public void setUnchecked(int row, int col, float value) {
        super.set(uncheckedIndex(row, col), value);
    }
}
