/*
 * Plain mutable holder for a voxel position and its block value.
 */
package app.teltarex;

public class VoxelCursor
{
    public int x, y, z, block;
}
