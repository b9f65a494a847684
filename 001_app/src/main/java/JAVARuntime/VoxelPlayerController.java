/*
 * Wraps an engine voxel player controller for scripts, grouped under the Voxels and Components
 * categories.
 */
package JAVARuntime;

/**
 * Script-side view of a voxel player controller component.
 */
@ClassCategory(cat = {"Voxels", "Components"})
public final class VoxelPlayerController extends Component {
    // The same object passed to super, kept here with its concrete type so its own members stay
    // reachable.
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController instance;

    public VoxelPlayerController(com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController instance) {
        super(instance);
        this.instance = instance;
    }
}
