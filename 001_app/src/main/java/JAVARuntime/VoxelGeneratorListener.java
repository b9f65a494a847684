/*
 * Generation callbacks for block type, ground height and chunk load and store; getBlockType takes
 * Y after Z.
 */
package JAVARuntime;

@SuppressWarnings("unused")
public interface VoxelGeneratorListener {
    int getBlockType(int blockX, int blockZ, int blockY, int chunk_uid);
    int getGroundHeight(int blockX, int blockZ);

    OH3LevelIntArray loadChunk(int chunkX, int chunkZ);
    void storeChunk(OH3LevelIntArray voxelMap, int chunkX, int chunkZ);
}
