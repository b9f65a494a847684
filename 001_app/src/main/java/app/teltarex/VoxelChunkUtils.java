/*
 * Helpers for reading a block map with out-of-range cells as 0, and for marking chunks to rebuild
 * after a block change. markNeighborsDirty marks the chunk holding the position and, when the
 * position lies on that chunk's x or z border, the adjacent chunk across that border too.
 */
package app.teltarex;

import app.voxeldata.BlockMap;

import app.voxel.VoxelChunkRegistry;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

public class VoxelChunkUtils
{
    public static int blockAt(int x, int y, int z, BlockMap blockMap)
    {
        try
        {
            // Out-of-range indices return 0 instead of throwing; the map takes x, z, y order.
            return blockMap.get(x, z, y);
        }
        catch (IndexOutOfBoundsException ignored)
        {
            return 0;
        }
    }

    public static void markNeighborsDirty(VoxelChunk chunk, final int x, final int y, final int z, final int radius)
    {
        // When the given chunk doesn't contain the position, the registry's chunk at that position
        // takes over and the call recurses; if there is none, nothing is marked.
        if (!chunk.containsPosition(x, y, z, radius))
        {
            chunk = VoxelChunkRegistry.findChunkAt(x, y, z);
            if (chunk != null) markNeighborsDirty(chunk, x, y, z, radius);
        }
        else
        {
            int localX = chunk.toLocalX(x);
            int localZ = chunk.toLocalZ(z);

            VoxelChunk neighbor;

            // getWidth is used for both x and z. With width 16, local x 15 also dirties the chunk
            // at x + 1 and local x 0 the one at x - 1; y borders are not checked.
            if (localX >= chunk.getWidth() - 1)
            {
                neighbor = VoxelChunkRegistry.findChunkAt(x + 1, y, z);
                if (neighbor != null) neighbor.markDirty();
            }
            else if (localX <= 0)
            {
                neighbor = VoxelChunkRegistry.findChunkAt(x - 1, y, z);
                if (neighbor != null) neighbor.markDirty();
            }

            if (localZ >= chunk.getWidth() - 1)
            {
                neighbor = VoxelChunkRegistry.findChunkAt(x, y, z + 1);
                if (neighbor != null) neighbor.markDirty();
            }
            else if (localZ <= 0)
            {
                neighbor = VoxelChunkRegistry.findChunkAt(x, y, z - 1);
                if (neighbor != null) neighbor.markDirty();
            }

            chunk.markDirty();
        }
    }
}
