package JAVARuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * A test game voxel generator: stone below height 3, grass at 3, air above; it keeps the chunks the
 * engine stores for as long as the program runs and gives them back.
 */
public class Flatland extends Component implements VoxelGeneratorListener {
    public static final Map<String, OH3LevelIntArray> stored = new HashMap<>();

    @Override
    public int getBlockType(int blockX, int blockZ, int blockY, int chunk_uid) {
        return blockY < 3 ? 2 : blockY == 3 ? 1 : 0;
    }

    @Override
    public int getGroundHeight(int blockX, int blockZ) {
        return 3;
    }

    @Override
    public OH3LevelIntArray loadChunk(int chunkX, int chunkZ) {
        return stored.get(chunkX + " " + chunkZ);
    }

    @Override
    public void storeChunk(OH3LevelIntArray voxelMap, int chunkX, int chunkZ) {
        stored.put(chunkX + " " + chunkZ, voxelMap);
    }
}
