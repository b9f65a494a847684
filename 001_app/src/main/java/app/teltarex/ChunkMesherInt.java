/*
 * Runs the same cell walk and per-face visibility test as ChunkMesher, but instead of building
 * geometry it calls advanceCursor once for each face the source says to draw. The cursor is passed
 * through unchanged and is never given the cell's position or block here. Faces are tested per
 * cell in the order left, right, bottom, top, front, back.
 */
package app.teltarex;

import app.voxeldata.BlockMap;

import voxel.VoxelChunkCache;
import app.voxel2.VoxelSource;
import app.voxel3.VoxelMesher;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

public class ChunkMesherInt
{
    public final VoxelChunk chunk;

    public final VoxelChunkCache chunkCache = new VoxelChunkCache(6);

    public ChunkMesherInt(VoxelChunk c)
    {
        chunk = c;
    }

    public int neighborBlock(int x, int y, int z, BlockMap blockMap, int chunkX, int chunkZ)
    {
        try
        {
            // An IndexOutOfBoundsException from blockMap.get, called in x, z, y order, marks a
            // neighbour outside this map.
            return blockMap.get(x, z, y);
        }
        catch (IndexOutOfBoundsException ignored)
        {
            // Adding the chunk's world origin gives world coordinates: with width 16, x = 16 and
            // chunkX = 0 give world X 16, past this chunk; a missing chunk or a negative block
            // reads as 0.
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
        for (int x = 0; x < width; x++)
        {
            // Both horizontal loops use width, so x and z share one size.
            for (int z = 0; z < width; z++)
            {
                for (int y = 0; y < height; y++)
                {
                    // Loops run x, z, y, matching BlockMap order.
                    int block = blockMap.get(x, z, y);
                    addVoxelFaces(x, y, z, block, cursor, blockMap, chunkX, chunkZ, source);
                }
            }
        }
    }

    public final void addVoxelFaces(int x, int y, int z, int block, VoxelCursor cursor, BlockMap blockMap, int chunkX, int chunkZ, VoxelSource source)
    {
        // Cells with block 0 or below leave the cursor untouched; otherwise it advances once for
        // each side whose face passes drawFace.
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
