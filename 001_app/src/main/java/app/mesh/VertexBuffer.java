/*
 * Packs interleaved vertex data and optional 16-bit indices into direct, native-order buffers and
 * hands them to OpenGL ES 2.0 for drawing. Callers fill the buffers with setVertices and, when
 * indices exist, setIndices. bindAttributes then points the position, texture coordinate and
 * matrix index attributes at the interleaved data before draw, and unbindAttributes disables them
 * afterwards. Floats are stored as their raw int bits through an IntBuffer, staged in the reusable
 * rawBits array.
 */
package app.mesh;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class VertexBuffer {

    public static final int POSITION_SIZE = 2;
    public static final int COLOR_SIZE = 3;
    public static final int NORMAL_SIZE = 4;
    public static final int TEXCOORD_SIZE = 2;
    public static final int TANGENT_SIZE = 3;
    public static final int MVP_INDEX_SIZE = 1;
    public static final int BONE_SIZE = 2;


    public final IntBuffer vertexData;
    public final ShortBuffer indexData;

    public int vertexCount;
    public int indexCount;

    public final int floatsPerVertex;
    public final int positionFloats;
    public final int strideBytes;

    public int texCoordLocation;
    public int mvpIndexLocation;
    public int positionLocation;
    public static final String VERTICES_KEY = "Vertices";

    public final int[] rawBits;

    public VertexBuffer(int maxVertices, int maxIndices) {
        positionFloats = POSITION_SIZE;
        // Each vertex is 2 position + 2 texcoord + 1 matrix index = 5 floats, giving a 20-byte
        // stride.
        floatsPerVertex = POSITION_SIZE + TEXCOORD_SIZE + MVP_INDEX_SIZE;
        strideBytes = floatsPerVertex * 4;

        // Vertex buffer (float bits)
        ByteBuffer vb = ByteBuffer.allocateDirect(maxVertices * strideBytes);
        // Native byte order lets GL read the stored int bits as the platform's float layout.
        vb.order(ByteOrder.nativeOrder());
        this.vertexData = vb.asIntBuffer();

        // Index buffer (short)
        if (maxIndices > 0) {
            ByteBuffer ib = ByteBuffer.allocateDirect(maxIndices * 2);
            ib.order(ByteOrder.nativeOrder());
            this.indexData = ib.asShortBuffer();
        } else {
            // Without an index buffer, draw falls back to glDrawArrays, and setIndices would throw
            // a NullPointerException.
            this.indexData = null;
        }

        vertexCount = 0;
        indexCount = 0;

        // Holds one int per float slot, maxVertices * 5, so setVertices can convert a whole batch
        // before one bulk put.
        rawBits = new int[(maxVertices * strideBytes) / 4];

        texCoordLocation = VertexAttribute.A_TexCoordinate.getLocation();
        mvpIndexLocation = VertexAttribute.A_MVPMatrixIndex.getLocation();
        positionLocation = VertexAttribute.A_Position.getLocation();
    }

    /** Bind vertex attributes for this mesh */
    public void bindAttributes() {
        // Offsets count int elements of vertexData, each 4 bytes like a float, so texcoords start
        // at byte 8 and the matrix index at byte 16.
        int offset = 0;

        // Position
        vertexData.position(0);
        // With a client-side Buffer, GL takes the buffer's current position as the attribute's
        // start, which is why the position is moved before each call.
        GLES20.glVertexAttribPointer(positionLocation, positionFloats, GLES20.GL_FLOAT, false, strideBytes, vertexData);
        GLES20.glEnableVertexAttribArray(positionLocation);
        offset += positionFloats;

        // TexCoord
        vertexData.position(offset);
        GLES20.glVertexAttribPointer(texCoordLocation, TEXCOORD_SIZE, GLES20.GL_FLOAT, false, strideBytes, vertexData);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        offset += TEXCOORD_SIZE;

        // MVP index (float)
        vertexData.position(offset);
        GLES20.glVertexAttribPointer(mvpIndexLocation, MVP_INDEX_SIZE, GLES20.GL_FLOAT, false, strideBytes, vertexData);
        GLES20.glEnableVertexAttribArray(mvpIndexLocation);
    }

    /** Unbind attributes */
    public void unbindAttributes() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(mvpIndexLocation);
    }

    /** Draw the mesh with indices or not */
    public void draw(int primitiveType, int offset, int count) {
        if (indexData != null) {
            // In indexed mode, offset and count are measured in indices, so offset 6 with count 6
            // draws indices 6 through 11; otherwise they are measured in vertices.
            indexData.position(offset);
            GLES20.glDrawElements(primitiveType, count, GLES20.GL_UNSIGNED_SHORT, indexData);
        } else {
            GLES20.glDrawArrays(primitiveType, offset, count);
        }

    }

    public void setIndices(short[] indices, int offset, int count) {
        // Clear then flip leaves the limit at count, so only the new indices are exposed; a count
        // beyond capacity makes put throw.
        indexData.clear();
        indexData.put(indices, offset, count);
        indexData.flip();
        indexCount = count;
    }

    public void setVertices(float[] vertices, int offset, int count) {

        vertexData.clear();
        // count is a number of floats, not vertices; more than rawBits.length floats throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset, j = 0; i < offset + count; i++, j++) {
            rawBits[j] = Float.floatToRawIntBits(vertices[i]);
        }

        vertexData.put(rawBits, 0, count);
        vertexData.flip();

        // For example, 20 floats give 4 vertices; a count not divisible by 5 drops the partial
        // vertex.
        vertexCount = count / floatsPerVertex;
    }

}
