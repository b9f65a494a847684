package JAVARuntime;

import app.buffer.Grid3DInt;
import app.voxel2.VoxelGeneratorComponent;
import app.voxel2.VoxelSource;

/**
 * Script-side view of a voxel generator. A script implementing VoxelGeneratorListener, once set
 * as listener, becomes the generator's voxel source.
 */
@ClassCategory(cat = {"Voxels", "Components"})
public final class VoxelGenerator extends Component {
    public transient VoxelGeneratorComponent instance;

    public VoxelGenerator(VoxelGeneratorComponent instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * component must implement VoxelGeneratorListener; null restores the default source.
     */
    @MethodArgs(args = {"listener"})
    public void setListener(Component component) {
        if (component == null) {
            instance.setSource(null);
            return;
        }
        final VoxelGeneratorListener listener = (VoxelGeneratorListener) component;
        instance.setSource(new VoxelSource() {
            @Override
            public int getBlockType(int absoluteX, int absoluteY, int absoluteZ, int faceID) {
                return listener.getBlockType(absoluteX, absoluteZ, absoluteY, faceID);
            }

            /**
             * Arguments are (block, neighbour block, face): a face shows when its neighbour is air.
             */
            @Override
            public boolean drawFace(int block, int neighbour, int face) {
                return neighbour == 0;
            }

            @Override
            public Grid3DInt loadChunk(int relativeX, int relativeZ) {
                OH3LevelIntArray map = listener.loadChunk(relativeX, relativeZ);
                if (map == null || !(map.instance instanceof Grid3DInt)) return null;
                return (Grid3DInt) map.instance;
            }

            @Override
            public void storeChunk(Grid3DInt grid3DInt, int relativeX, int relativeZ) {
                listener.storeChunk(grid3DInt.getDatabase(), relativeX, relativeZ);
            }

            @Override
            public int getGroundHeight(int x, int z) {
                return listener.getGroundHeight(x, z);
            }
        });
    }
}
