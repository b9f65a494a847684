package app.voxeldata;

import app.buffer.Grid3DInt;

/**
 * The blocks of one voxel chunk, indexed (x, z, y): width by width columns of height blocks.
 * A block 0 is air. Reads and writes outside the map throw IndexOutOfBoundsException.
 */
public class BlockMap extends Grid3DInt {

    public BlockMap(int width, int height) {
        super(width, width, height);
    }

    public int get(int x, int z, int y) {
        return getAt(x, z, y);
    }

    public void set(int x, int z, int y, int block) {
        setAt(x, z, y, block);
    }
}
