/*
 * Plain holder for one mesh part's index and position buffers, strides, offset, transform and
 * index type, filled in by callers and copied into the accessor when MeshBuffers locks that part.
 */
package app.raycast;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import com.bulletphysics.collision.shapes.ScalarType;

import com.jme3.math.Matrix4f;

public class MeshBufferData {

    /**
     * Counts triangles, not indices; MeshBuffers multiplies it by three when locking.
     */
    public int triangleCount;

    public NativeIntBuffer indices;
    public int indexStride;

    public int positionOffset;
    public NativeFloatBuffer positions;
    public int positionStride;

    public Matrix4f transform;
    public ScalarType indexType;

    public MeshBufferData() {

    }
}
