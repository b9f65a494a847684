/*
 * Supplies voxel data by absolute coordinate: a block type for each face, whether a face is drawn,
 * and the ground height of a column. It also saves and loads chunk grids addressed by relative X
 * and Z. The six FACE_INDEX constants name face ids 0 through 5 for getBlockType.
 */
package app.voxel2;

import app.buffer.Grid3DInt;

public interface VoxelSource {
    public static final int FACE_INDEX_0 = 0;
    public static final int FACE_INDEX_1 = 1;
    public static final int FACE_INDEX_2 = 2;
    public static final int FACE_INDEX_3 = 3;
    public static final int FACE_INDEX_4 = 4;
    public static final int FACE_INDEX_5 = 5;

    public int getBlockType(final int absoluteX, final int absoluteY, final int absoluteZ, final int faceID);

    public boolean drawFace(final int absoluteX, final int absoluteY, final int absoluteZ);

    public Grid3DInt loadChunk(final int relativeX, final int relativeZ);
    public void storeChunk(final Grid3DInt grid3DInt,final int relativeX, final int relativeZ);
    public int getGroundHeight(final int x,final int z);
}
