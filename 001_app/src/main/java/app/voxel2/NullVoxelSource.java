/*
 * A VoxelSource that answers 0 for every block type and ground height and draws faces only where Y
 * is 0. It returns no stored chunk and discards the chunks handed to it.
 */
package app.voxel2;

import app.buffer.Grid3DInt;

public class NullVoxelSource implements VoxelSource {

    @Override
    public int getBlockType(final int absoluteX, final int absoluteY, final int absoluteZ, final int faceID) {

        return 0;
    }

    @Override
    public boolean drawFace(final int absoluteX, final int absoluteY, final int absoluteZ) {
        return absoluteY == 0;
    }

    @Override
    public Grid3DInt loadChunk(final int relativeX, final int relativeZ) {
        return null;
    }

    @Override
    public void storeChunk(final Grid3DInt grid3DInt, final int relativeX, final int relativeZ) {}

    @Override
    public int getGroundHeight(final int x, final int z) {
        return 0;
    }

}
