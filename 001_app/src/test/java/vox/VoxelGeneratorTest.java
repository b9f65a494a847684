/*
 * Checks that a script generator attached through the runtime VoxelGenerator answers both
 * ground-height queries and the filling of a chunk's blocks. Hills answers every block query by
 * comparing its height with a ground of x + z. The test then reads the loaded BlockMap in local x,
 * z, y order, and the chunk in world x, y, z order.
 */
package vox;

import static org.junit.Assert.assertEquals;

import JAVARuntime.OH3LevelIntArray;
import JAVARuntime.VoxelGeneratorListener;

import app.voxel2.VoxelGeneratorComponent;
import app.voxeldata.BlockMap;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

import org.junit.Test;

public class VoxelGeneratorTest {
    /**
     * A script generator: stone (2) below its ground height of x + z, grass (1) on it, air above.
     */
    public static class Hills extends JAVARuntime.Component implements VoxelGeneratorListener {
        @Override
        public int getBlockType(int blockX, int blockZ, int blockY, int chunk_uid) {
            int ground = getGroundHeight(blockX, blockZ);
            // At world (4, 1) the ground is 5: y 4 gives stone 2, y 5 gives grass 1 and y 6 gives
            // air 0.
            return blockY < ground ? 2 : blockY == ground ? 1 : 0;
        }

        @Override
        public int getGroundHeight(int blockX, int blockZ) {
            return blockX + blockZ;
        }

        @Override
        public OH3LevelIntArray loadChunk(int chunkX, int chunkZ) {
            return null;
        }

        @Override
        public void storeChunk(OH3LevelIntArray voxelMap, int chunkX, int chunkZ) {
        }
    }

    @Test
    public void scriptListenerFillsTheChunkBlocks() {
        VoxelGeneratorComponent generator = new VoxelGeneratorComponent();
        ((JAVARuntime.VoxelGenerator) generator.getRuntimeComponent()).setListener(new Hills());
        // The query reaches the listener: 2 + 3 = 5.
        assertEquals(5, generator.getGroundHeightAt(2, 3));

        // Chunk (1, 0) of width 4 covers world x 4..7.
        VoxelChunk chunk = new VoxelChunk(1, 0, 4, 8);
        BlockMap blocks = chunk.loadBlocks(generator.getSource());

        // Local x 0 is world x 4 and z is 1, so the ground is 5; the three heights 4, 5 and 6 give
        // stone, grass and air.
        assertEquals(2, blocks.get(0, 1, 4));
        assertEquals(1, blocks.get(0, 1, 5));
        assertEquals(0, blocks.get(0, 1, 6));
        // Local x 3 is world x 7 and z is 0, so the ground is 7 and y 7 is grass.
        assertEquals(1, blocks.get(3, 0, 7));
        chunk.blocks = blocks;
        // getBlock takes world x, y, z: (4, 5, 1) is grass at ground 5, while world x 3 lies
        // outside the chunk's 4..7 and gives -1.
        assertEquals(1, chunk.getBlock(4, 5, 1));
        assertEquals(-1, chunk.getBlock(3, 5, 1));
    }
}
