/*
 * A component that forwards voxel queries to a pluggable VoxelSource and, on each update, asks
 * every registered spawner to spawn chunks for its game object. The source defaults to the shared
 * NULL_SOURCE. While the source is still NULL_SOURCE, start binds the first script instance on the
 * object that implements VoxelGeneratorListener. That instance becomes the listener of the lazily
 * created runtime VoxelGenerator.
 */
package app.voxel2;

import JAVARuntime.VoxelGenerator;
import JAVARuntime.VoxelGeneratorListener;

import app.buffer.Grid3DInt;
import app.voxel.VoxelSpawnerRegistry;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class VoxelGeneratorComponent extends Component {

    public static final String TYPE_NAME = "VoxelGenerator";
    public static final Class COMPONENT_CLASS = VoxelGeneratorComponent.class;

 static {
        // Runs once, when the class is first initialized, so the component is registered by name
        // only after something loads this class.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return COMPONENT_CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    public JAVARuntime.Component runtimeComponent;
    public VoxelSource source = null;

    public VoxelGeneratorComponent() {
        super(TYPE_NAME);
        // Passing null installs NULL_SOURCE, so source starts as that shared object rather than
        // null.
        setSource(null);
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // The runtime component is created on first request and then cached; setRuntimeComponent
        // can replace the cached object.
        JAVARuntime.Component cmp = runtimeComponent;
        if (cmp == null) {
            runtimeComponent = cmp = new VoxelGenerator(this);
        }

        return cmp;
    }

    public boolean isFaceVisible(final int absoluteX, final int absoluteY, final int absoluteZ) {
        return source.drawFace(absoluteX, absoluteY, absoluteZ);
    }

    public int getBlockTypeAt(final int absoluteX, final int absoluteY, final int absoluteZ, final int faceID) {
        return source.getBlockType(absoluteX, absoluteY, absoluteZ, faceID);
    }

    public int getGroundHeightAt(int x, int z) {
        return source.getGroundHeight(x, z);
    }

    public VoxelSource getSource() {
        return source;
    }

    public Grid3DInt loadChunkAt(int x, int z) {
        return source.loadChunk(x, z);
    }

    /**
     * A null argument restores the shared NULL_SOURCE. start compares against it by identity to
     * decide whether to bind a script listener.
     */
    public void setSource(VoxelSource source) {
        if (source == null) this.source = VoxelSources.NULL_SOURCE;
        else this.source = source;
    }

    public void storeChunkAt(Grid3DInt chunkVoxels, int relX, int relZ) {
        source.storeChunk(chunkVoxels, relX, relZ);
    }

    @Override
    public Component clone() {
        // The copy starts with NULL_SOURCE and no runtime component; neither the current source
        // nor the bound listener is carried over.
        return new VoxelGeneratorComponent();
    }

    @Override
    public void start(GameObject gameObject, boolean b) {
        super.start(gameObject, b);
        // Without an explicit source, bind the first script on the object that listens for voxel generation
        if (source == VoxelSources.NULL_SOURCE) {
            Component others;
            // Components are checked in index order and the method returns at the first listener
            // found, so any later listeners on the object are ignored.
            for (int i = 0; i < gameObject.getComponentCount(); ++i){
                others = gameObject.getComponent(i);
                // Components that are not scripts, and scripts without an instance, are skipped.
                if (!(others instanceof JavaComponent)) continue;
                JAVARuntime.Component component = ((JavaComponent) others).getInstance();
                if (component == null) continue;
                if (component instanceof VoxelGeneratorListener) {
                    ((VoxelGenerator) getRuntimeComponent()).setListener(component);
                    return;
                }
            }
        }
    }

    /**
     * Each registered spawner gets the chunks it lacks around it, as children of this object.
     */
    @Override
    public void update(GameObject gameObject, boolean enabled) {
        super.update(gameObject, enabled);
        // Holding the spawners list's monitor keeps its size and indices consistent with other
        // code that locks the same list.
        synchronized (VoxelSpawnerRegistry.spawners) {
            for (int i = 0; i < VoxelSpawnerRegistry.spawners.size(); i++) {
                VoxelSpawnerRegistry.spawners.get(i).spawnChunks(gameObject);
            }
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Component.ComponentKind getKind() {
        return Component.ComponentKind.VoxelGenerator;
    }

    /**
     * start casts the result of getRuntimeComponent to VoxelGenerator, so a component set here
     * must be one for the listener binding to work.
     */
    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.runtimeComponent = component;
    }
}
