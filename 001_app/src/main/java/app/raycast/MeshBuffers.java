/*
 * Presents a list of MeshBufferData parts to Bullet as a StridingMeshInterface. Locking a part
 * copies its fields into the accessor, turning the triangle count into an index count and dividing
 * the index stride by three, and unlocking detaches the buffers. The read-only lock and unlock
 * simply call the read-write ones. Parts are reported to Bullet in insertion order through
 * getNumSubParts.
 */
package app.raycast;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.StridingMeshInterface;
import com.bulletphysics.collision.shapes.VertexData;

import com.bulletphysics.util.ObjectArrayList;

/**
 * A single accessor is shared by all buffers. Each call to getLockedVertexIndexBase overwrites it, so only the most
 * recently requested buffer can be read.
 */
public class MeshBuffers extends StridingMeshInterface {

    public ObjectArrayList<MeshBufferData> buffers = new ObjectArrayList<>();
    public IndexedPositionAccessor accessor = new IndexedPositionAccessor();

    public MeshBuffers() {

    }

    /**
     * Builds a one-part mesh with integer indices; the indexCount argument is stored as the part's
     * triangle count.
     */
    public MeshBuffers(int indexCount,
                       NativeIntBuffer indices, int indexStride,
                       int positionOffset, NativeFloatBuffer positions, int positionStride) {
        MeshBufferData buffer = new MeshBufferData();
        buffer.triangleCount = indexCount;
        buffer.indices = indices;
        buffer.indexStride = indexStride;
        buffer.positionOffset = positionOffset;
        buffer.positions = positions;
        buffer.positionStride = positionStride;

        addIndexedBuffer(buffer);
    }

    @Override
    public VertexData getLockedReadOnlyVertexIndexBase(int bufferIndex) {
        return getLockedVertexIndexBase(bufferIndex);
    }

    @Override
    public VertexData getLockedVertexIndexBase(int bufferIndex) {
        MeshBufferData buffer = buffers.get(bufferIndex);

        accessor.positionOffset = buffer.positionOffset;
        accessor.positions = buffer.positions;
        accessor.positionType = ScalarType.FLOAT;
        accessor.positionStride = buffer.positionStride;

        // Four triangles give 12 indices.
        accessor.indexCount = buffer.triangleCount * 3;
        accessor.indices = buffer.indices;
        // Integer division turns a per-triangle stride into a per-index one: a stride of 3 becomes
        // 1 and a stride of 6 becomes 2.
        accessor.indexStride = buffer.indexStride / 3;
        // Set by addBuffer, so a part never added through it carries a null type and getIndex then
        // throws.
        accessor.indexType = buffer.indexType;

        return accessor;
    }

    @Override
    public void preallocateIndices(int accessorIndex) {

    }

    @Override
    public void preallocateVertices(int accessorIndex) {

    }

    @Override
    public int getNumSubParts() {
        return buffers.size();
    }

    @Override
    public void unLockReadOnlyVertexBase(int accessorIndex) {
        unLockVertexBase(accessorIndex);
    }

    /**
     * After this, reads through the accessor stop working until getLockedVertexIndexBase is called again.
     */
    @Override
    public void unLockVertexBase(int accessorIndex) {
        // The part's offset, strides and counts stay in the accessor; only the buffer references
        // are cleared.
        accessor.positions = null;
        accessor.indices = null;
    }

    public void addIndexedBuffer(MeshBufferData buffer) {
        addBuffer(buffer, ScalarType.INTEGER);
    }

    public void addBuffer(MeshBufferData buffer, ScalarType indexType) {
        buffers.add(buffer);
        // The type is written into the caller's own object, which is the element just added.
        buffers.get(buffers.size() - 1).indexType = indexType;
    }

    public ObjectArrayList<MeshBufferData> getBuffers() {
        return buffers;
    }

}
