/*
 * Script-facing voxel collider component that forwards every size and offset accessor to an
 * engine-side collider held in instance. Each accessor first calls Thread.requestEngineThread and
 * then delegates. The no-argument constructor creates a fresh engine collider and hands it to the
 * wrapping constructor, which links the two objects both ways.
 */
package JAVARuntime;

import engine.RenderStats;

import annotations.Exported;

import java.util.Objects;

import callbacks.LodLevel;

@ClassCategory(cat = {"Voxels", "Components"})
public final class VoxelCollider extends Component{
    @LodLevel
    public VoxelCollider(RenderStats stats){

    }

    public VoxelCollider(){
        // Delegating here keeps a single path that stores the engine collider and registers the
        // back-link.
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider());
    }

    @Exported
    public VoxelCollider(com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider missionary) {
        // The same engine object is passed to the Component base and kept in instance, so both
        // refer to one collider.
        super(missionary);
        this.instance = missionary;
        // Registers this wrapper on the engine collider so the engine object can return its
        // runtime component.
        this.instance.setRuntimeComponent(this);
    }

    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider instance;

    @HideGetSet
    public float getHorizontalSize(){
        Thread.requestEngineThread();
        return instance.getHorizontalSize();
    }

    @HideGetSet
    public Vector3 getPositionOffset(){
        Thread.requestEngineThread();
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 vector3 = instance.getPositionOffset();
        // An unset engine offset is returned as null rather than as a zero vector.
        if(vector3 != null){
            return vector3.getRuntimeVector();
        }

        return null;
    }

    @HideGetSet
    public float getVerticalSize(){
        Thread.requestEngineThread();
        return instance.getVerticalSize();
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setHorizontalSize(float size){
        Thread.requestEngineThread();
        instance.setHorizontalSize(size);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setPositionOffset(Vector3 vector){
        Thread.requestEngineThread();
        // Rejects null with a NullPointerException carrying this message before the engine
        // collider is touched.
        Objects.requireNonNull(vector, "value can't be null");
        instance.setPositionOffset(vector.instance);
    }

    @HideGetSet
    @MethodArgs(args = {"value"})
    public void setVerticalSize(float size){
        Thread.requestEngineThread();
        instance.setVerticalSize(size);
    }
}
