/*
 * Turns a chunk's block map into mesh faces: buildMesh visits every cell, and addVoxelFaces asks
 * the voxel source, for each of six directions, whether to draw a face against the neighbouring
 * block. neighborBlock supplies that neighbour and reads it as 0 when no chunk or no valid block
 * is found past the map's edge.
 */
package app.teltarex;

import app.voxeldata.BlockMap;

import voxel.VoxelChunkCache;
import app.voxel2.VoxelSource;
import app.voxel3.MeshBuilder;
import app.voxel3.VoxelMesher;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

/**
 * Meshes one chunk by emitting each face of a solid voxel that source.drawFace allows. Cells
 * outside blockMap are read from neighbouring chunks through the cache.
 */
public class ChunkMesher
{
    public final VoxelChunk chunk;

    public final VoxelChunkCache chunkCache = new VoxelChunkCache(6);

    public ChunkMesher(VoxelChunk c)
    {
        chunk = c;
    }

    public int neighborBlock(int x, int y, int z, BlockMap blockMap, int chunkX, int chunkZ)
    {
        // Out-of-range coordinates are detected by the IndexOutOfBoundsException from
        // blockMap.get, not by a bounds check; get takes its arguments in x, z, y order.
        try
        {
            return blockMap.get(x, z, y);
        }
        catch (IndexOutOfBoundsException ignored)
        {
            // chunkX and chunkZ are added as the chunk's world origin, so local x = -1 in a chunk
            // at chunkX = 32 is looked up at world X 31; y is passed through unchanged.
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

            // No chunk found, or a negative block value from it, reads as block 0.
            return 0;
        }
    }

    public void buildMesh(int width, int height, BlockMap blockMap, MeshBuilder builder, int chunkX, int chunkZ, VoxelSource source)
    {
        for (int x = 0; x < width; x++)
        {
            // z also runs up to width, so x and z share one size.
            for (int z = 0; z < width; z++)
            {
                for (int y = 0; y < height; y++)
                {
                    // Loops run x, z, y, matching BlockMap order.
                    int block = blockMap.get(x, z, y);
                    addVoxelFaces(x, y, z, block, builder, blockMap, chunkX, chunkZ, source);
                }
            }
        }
    }

    public final void addVoxelFaces(int x, int y, int z, int block, MeshBuilder builder, BlockMap blockMap, int chunkX, int chunkZ, VoxelSource source)
    {
        // The builder's position and tile are set for every cell, empty ones included, before the
        // emptiness check.
        builder.x = x;
        builder.y = y;
        builder.z = z;
        builder.tileIndex = block;

        // Blocks of 0 or below emit no faces; each direction passes drawFace its own face index
        // together with the neighbour block on that side.
        if (block > 0)
        {
            if (source.drawFace(block, neighborBlock(x - 1, y, z, blockMap, chunkX, chunkZ), 1)) // Left
            {
                VoxelMesher.buildLeftFace(builder);
            }
            if (source.drawFace(block, neighborBlock(x + 1, y, z, blockMap, chunkX, chunkZ), 0)) // Right
            {
                VoxelMesher.buildRightFace(builder);
            }
            if (source.drawFace(block, neighborBlock(x, y - 1, z, blockMap, chunkX, chunkZ), 3)) // Bottom
            {
                VoxelMesher.buildBottomFace(builder);
            }
            if (source.drawFace(block, neighborBlock(x, y + 1, z, blockMap, chunkX, chunkZ), 2)) // Top
            {
                VoxelMesher.buildTopFace(builder);
            }
            if (source.drawFace(block, neighborBlock(x, y, z + 1, blockMap, chunkX, chunkZ), 4)) // Front
            {
                VoxelMesher.buildFrontFace(builder);
            }
            if (source.drawFace(block, neighborBlock(x, y, z - 1, blockMap, chunkX, chunkZ), 5)) // Back
            {
                VoxelMesher.buildBackFace(builder);
            }
        }
    }
}
