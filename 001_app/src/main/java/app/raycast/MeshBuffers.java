package app.raycast;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import o.d0_2;
import o.i0_2;
import o.p0_2;

import x.d_2;

/**
 * A single accessor is shared by all buffers. Each call to c overwrites it, so only the most
 * recently requested buffer can be read.
 */
public class MeshBuffers extends i0_2 {

    public d_2<MeshBufferData> buffers = new d_2<>();
    public IndexedPositionAccessor accessor = new IndexedPositionAccessor();

    public MeshBuffers() {

    }

    /**
     * The value passed as indexCount is stored as triangleCount: passing 36 gives an accessor
     * index count of 108.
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
    public p0_2 b(int bufferIndex) {
        return c(bufferIndex);
    }

    @Override
    public p0_2 c(int bufferIndex) {
        MeshBufferData buffer = buffers.j(bufferIndex);

        accessor.positionOffset = buffer.positionOffset;
        accessor.positions = buffer.positions;
        accessor.positionType = d0_2.FLOAT;
        accessor.positionStride = buffer.positionStride;

        // triangleCount 12 gives 36 indices.
        accessor.indexCount = buffer.triangleCount * 3;
        accessor.indices = buffer.indices;
        accessor.indexStride = buffer.indexStride / 3;
        accessor.indexType = buffer.indexType;

        return accessor;
    }

    @Override
    public void g(int accessorIndex) {

    }

    @Override
    public void h(int accessorIndex) {

    }

    @Override
    public int d() {
        return buffers.size();
    }

    @Override
    public void j(int accessorIndex) {
        k(accessorIndex);
    }

    /**
     * After this, reads through the accessor stop working until c is called again.
     */
    @Override
    public void k(int accessorIndex) {
        accessor.positions = null;
        accessor.indices = null;
    }

    /**
     * Indexed buffers default to integer indices.
     */
    public void addIndexedBuffer(MeshBufferData buffer) {
        addBuffer(buffer, d0_2.INTEGER);
    }

    public void addBuffer(MeshBufferData buffer, d0_2 indexType) {
        buffers.add(buffer);
        // Sets the index type on the element that was just added.
        buffers.j(buffers.size() - 1).indexType = indexType;
    }

    public d_2<MeshBufferData> getBuffers() {
        return buffers;
    }

}
