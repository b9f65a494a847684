/*
 * Holds the native vertex and index buffers of a terrain collision mesh, together with the BVH
 * triangle mesh shape built from them and a listener for build and dispose events. The constructor
 * stores all four values, and the getters return them unchanged.
 */
package terrain.collision;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;
import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;

public class TerrainMeshBuffers {
    public NativeFloatBuffer vertices;
    public NativeIntBuffer indices;
    public BvhTriangleMeshShape data;

    public Listener listener;

    /**
     * Callback pair for the mesh being built or disposed; this class stores the listener but does
     * not invoke it.
     */
    public interface Listener {
        void onBuilt();
        void onDisposed();
    }

    public TerrainMeshBuffers(BvhTriangleMeshShape data, NativeFloatBuffer vertices, NativeIntBuffer indices, Listener l) {
        this.data = data;
        this.vertices = vertices;
        this.indices = indices;
        listener = l;
    }

    public Listener getListener() {
        return listener;
    }

    public BvhTriangleMeshShape getData() {
        return data;
    }

    public NativeIntBuffer getIndices() {
        return indices;
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }
}
