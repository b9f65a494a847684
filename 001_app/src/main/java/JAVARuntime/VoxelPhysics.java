/*
 * Wraps an engine voxel physics component for scripts.
 */
package JAVARuntime;

/**
 * Script-side view of a voxel physics component.
 */
@ClassCategory(cat = {"Voxels", "Components"})
public final class VoxelPhysics extends Component {
    // Transient, so default Java serialization of this wrapper leaves the engine component out.
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics instance;

    public VoxelPhysics(com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics instance) {
        super(instance);
        this.instance = instance;
    }
}
