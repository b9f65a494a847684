/*
 * Integer counterpart of the row-major grid over IntSeq; every cell access goes through
 * checkedIndex, as this class has no unchecked accessors.
 */
package app.buffer;

public class Grid2DInt extends IntSeq {

    public int rows;
    public int columns;

    public Grid2DInt(int rows, int columns) {
        this(rows, columns, false);
    }

    /**
     * rows * columns is handed to IntSeq as the initial size; with fill set, zeros are appended
     * through IntSeq.append.
     */
    public Grid2DInt(int rows, int columns, boolean fill) {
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
     * e.g. in a 2x5 grid, (1, 4) maps to 1 * 5 + 4 = 9, the last cell; negative or too-large
     * coordinates throw.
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

    public int getAt(int row, int col) {
        return super.getInt(checkedIndex(row, col));
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setAt(int row, int col, int value) {
        super.set(checkedIndex(row, col), value);
    }
}
