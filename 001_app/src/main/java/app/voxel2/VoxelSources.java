package app.voxel2;

/**
 * Shared voxel sources.
 */
public final class VoxelSources {
    /**
     * The fallback used while no generator is bound; compared by identity.
     */
    public static final VoxelSource NULL_SOURCE = new NullVoxelSource();

    private VoxelSources() {
    }
}
