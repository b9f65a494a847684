/*
 * Float 3D grid over FloatSeq holding width * height * depth cells, laid out so that k varies
 * fastest, then j, then i. getAt and setAt always bounds-check through checkedIndex.
 */
package app.buffer;

public class Grid3D extends FloatSeq {
    public int width, height, depth;

    public Grid3D(int width, int height, int depth) {
        this(width, height, depth, false);
    }

    public Grid3D(int width, int height, int depth, boolean fill) {
        super(width * height * depth);

        this.width = width;
        this.height = height;
        this.depth = depth;

        if (fill) {
            for (int i = 0; i < super.size(); ++i) {
                super.append(0.0f);
            }
        }
    }

    /**
     * e.g. a 2x3x4 grid maps (1, 2, 3) to 1 * 12 + 2 * 4 + 3 = 23, the last of its 24 cells; a
     * negative or out-of-range value on any axis throws.
     */
    public final int checkedIndex(int i, int j, int k) {
        if (i < 0 || j < 0 || k < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (i >= width || j >= height || k >= depth) {
            throw new IndexOutOfBoundsException();
        }

        return i * height * depth + j * depth + k;
    }

    public float getAt(int i, int j, int k) {
        return super.getFloat(checkedIndex(i, j, k));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setAt(int i, int j, int k, float value) {
        super.set(checkedIndex(i, j, k), value);
    }
}
