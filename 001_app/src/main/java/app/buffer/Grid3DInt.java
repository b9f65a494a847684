/*
 * Integer 3D grid over IntSeq with the same k-fastest layout as the float grid, plus a lazily
 * built OH3LevelIntArray view returned as its database. Unlike the float grid, the three-argument
 * constructor fills by default.
 */
package app.buffer;

import JAVARuntime.OH3LevelIntArray;

/**
 *
 *  A 3d grid of integers, the data is stored
 *  in this order: x, y, z.
 *
 */
public class Grid3DInt extends IntSeq {

    public int width, height, depth;
    public OH3LevelIntArray levels;

    public Grid3DInt(int width, int height, int depth) {
        this(width, height, depth, true);
    }

    public Grid3DInt(int width, int height, int depth, boolean fill) {
        super(width * height * depth);

        this.width = width;
        this.height = height;
        this.depth = depth;

        if (fill) {
            // Fill here is a single putInt(0) call handed to IntSeq.
            super.putInt(0);
        }
    }

    /**
     * Created on first call around this grid and cached in levels; a value installed by setLevels
     * is returned instead, and passing null to setLevels makes the next call rebuild it.
     */
    @Override
    public OH3LevelIntArray getDatabase() {
        if (levels == null) {
            levels = new OH3LevelIntArray(this);
        }

        return levels;
    }

    public final int checkedIndex(int i, int j, int k) {
        if (i < 0 || j < 0 || k < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (i >= width || j >= height || k >= depth) {
            throw new IndexOutOfBoundsException();
        }

        return i * height * depth + j * depth + k;
    }

    public int getAt(int i, int j, int k) {
        return super.getInt(checkedIndex(i, j, k));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    public void setAt(int i, int j, int k, int value) {
        super.set(checkedIndex(i, j, k), value);
    }

    public void setLevels(OH3LevelIntArray levels) {
        this.levels = levels;
    }
}
