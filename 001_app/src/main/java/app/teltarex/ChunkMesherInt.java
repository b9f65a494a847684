package app.teltarex;

import app.voxeldata.BlockMap;

import voxel.VoxelChunkCache;
import app.voxel2.VoxelSource;
import app.voxel3.VoxelMesher;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

/**
 * Visits the same faces as ChunkMesher, but only calls VoxelMesher.advanceCursor for each face
 * drawFace allows. The cursor's x, y, z and block are never set here.
 */
public class ChunkMesherInt
{
    public final VoxelChunk chunk;

    public final VoxelChunkCache chunkCache = new VoxelChunkCache(6);

    public ChunkMesherInt(VoxelChunk c)
    {
        chunk = c;
    }

    /**
     * Same rule as ChunkMesher.neighborBlock: local (x, z, y) lookup first, then the cached
     * neighbour chunk at chunkX + x, chunkZ + z. Otherwise the result is 0.
     */
    public int neighborBlock(int x, int y, int z, BlockMap blockMap, int chunkX, int chunkZ)
    {
        try
        {
            return blockMap.get(x, z, y);
        }
        catch (IndexOutOfBoundsException ignored)
        {
            int chunkWorldX = chunkX + x;
            int chunkWorldZ = chunkZ + z;

            VoxelChunk chunk = chunkCache.findChunk(chunkWorldX, y, chunkWorldZ);
            if (chunk != null)
            {
                int block = chunk.getBlock(chunkWorldX, y, chunkWorldZ);
                if (block >= 0)
                {
                    return block;
                }
            }

            return 0;
        }
    }

    public void buildMesh(int width, int height, BlockMap blockMap, VoxelCursor cursor, int chunkX, int chunkZ, VoxelSource source)
    {
        for (int i = 0; i < width; i++)
        {
            for (int i2 = 0; i2 < width; i2++)
            {
                for (int i3 = 0; i3 < height; i3++)
                {
                    // Iteration is x, z, y, so i3 is passed as y and i2 as z.
                    int block = blockMap.get(i, i2, i3);
                    addVoxelFaces(i, i3, i2, block, cursor, blockMap, chunkX, chunkZ, source);
                }
            }
        }
    }

    public final void addVoxelFaces(int x, int y, int z, int block, VoxelCursor cursor, BlockMap blockMap, int chunkX, int chunkZ, VoxelSource source)
    {
        // Only positive blocks advance the cursor. The face indices match ChunkMesher and must
        // stay in step with it.
        if (block > 0)
        {
            if (source.drawFace(block, neighborBlock(x - 1, y, z, blockMap, chunkX, chunkZ), 1)) // Left
            {
                VoxelMesher.advanceCursor(cursor);
            }
            if (source.drawFace(block, neighborBlock(x + 1, y, z, blockMap, chunkX, chunkZ), 0)) // Right
            {
                VoxelMesher.advanceCursor(cursor);
            }
            if (source.drawFace(block, neighborBlock(x, y - 1, z, blockMap, chunkX, chunkZ), 3)) // Bottom
            {
                VoxelMesher.advanceCursor(cursor);
            }
            if (source.drawFace(block, neighborBlock(x, y + 1, z, blockMap, chunkX, chunkZ), 2)) // Top
            {
                VoxelMesher.advanceCursor(cursor);
            }
            if (source.drawFace(block, neighborBlock(x, y, z + 1, blockMap, chunkX, chunkZ), 4)) // Front
            {
                VoxelMesher.advanceCursor(cursor);
            }
            if (source.drawFace(block, neighborBlock(x, y, z - 1, blockMap, chunkX, chunkZ), 5)) // Back
            {
                VoxelMesher.advanceCursor(cursor);
            }
        }
    }
}
