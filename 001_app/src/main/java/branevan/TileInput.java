/*
 * Holds one collider's mesh geometry for the nav bake as vertex and index buffers plus vertex
 * data. The collider is held through a WeakReference, so a tile never keeps it alive; once it is
 * collected, isColliderAlive and hasCollider return false and getCollider returns null.
 */
package branevan;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.ColliderBuilder;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

public class TileInput {

    /**
     * Only this reference is cleared when the collider is collected; the buffers stay held for as
     * long as the tile exists.
     */
    public WeakReference<ColliderBuilder> collider;
    public NativeFloatBuffer vertexBuffer;
    public VertexData2 vertexData;
    public NativeIntBuffer indexBuffer;

    public TileInput(ColliderBuilder collider, NativeFloatBuffer vertexBuffer, VertexData2 vertexData, NativeIntBuffer indexBuffer) {
        this.collider = new WeakReference<>(collider);
        this.vertexBuffer = vertexBuffer;
        this.vertexData = vertexData;
        this.indexBuffer = indexBuffer;
    }

    public ColliderBuilder getCollider() {
        return collider.get();
    }

    public VertexData2 getVertexData() {
        return vertexData;
    }

    public NativeIntBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public NativeFloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /**
     * False once the collider has been collected; BraneVanManager.removeStaleTiles drops such tiles
     * on the next frame without a bake.
     */
    public boolean isColliderAlive() {
        return collider.get() != null;
    }

    public boolean hasCollider() {
        return collider.get() != null;
    }
}
