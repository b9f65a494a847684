/*
 * Adapts a native float position buffer and a native int index buffer to Bullet's VertexData, so
 * the collision code can read one mesh part's triangles in place. The owner fills the public
 * fields before any read and may clear the buffers afterwards. getIndex reads the element at index
 * times indexStride; getVertex and setVertex address three consecutive floats starting at index
 * times positionStride. Read errors are printed rather than thrown.
 */
package app.raycast;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import javax.vecmath.Tuple3f;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.VertexData;

public class IndexedPositionAccessor extends VertexData {

    public NativeFloatBuffer positions;

    public int positionOffset;
    public ScalarType positionType;
    public int positionStride;

    public NativeIntBuffer indices;

    public int indexCount;
    public int indexStride;
    public ScalarType indexType;

    @Override
    public int getIndex(int index) {
        if (indexType == ScalarType.SHORT) {
            try {
                // SHORT indices are masked to 16 bits, so a stored -1 comes back as 65535 instead
                // of a negative index.
                return indices.get(index * indexStride) & 0xFFFF;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (indexType == ScalarType.INTEGER) {
            try {
                return indices.get(index * indexStride);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            throw new IllegalStateException("indices type must be short or integer");
        }
        // Reached only after a caught read error, which then yields index 0.
        return 0;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    @Override
    public <T extends Tuple3f> T getVertex(int index, T out) {
        // The stride counts floats per vertex: with stride 3, vertex 2 starts at float 6.
        index *= positionStride;
        // With no buffer attached, out is returned with its previous contents.
        if(positions != null) {
            try {
                out.x = positions.get(index + 0);
                out.y = positions.get(index + 1);
                out.z = positions.get(index + 2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return out;
    }

    @Override
    public int getVertexCount() {
        return positionOffset;
    }

    @Override
    public void setVertex(int index, float x, float y, float z) {
        index *= positionStride;
        if(positions != null) {
            try {
                // The write goes through the same float offset that getVertex reads from.
                positions.setXYZ(index, x, y, z);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
