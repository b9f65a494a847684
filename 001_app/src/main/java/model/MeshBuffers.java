package model;

import app.nio.BufferFactory;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Native GL buffers made from a {@link ModelData}.
 */
public class MeshBuffers {

    /**
     * Positions, three floats per vertex.
     */
    public static FloatBuffer positionBuffer(ModelData data) {
        return BufferFactory.wrapFloats(data.positions);
    }

    /**
     * Triangle indices as 32-bit ints, three per face.
     */
    public static IntBuffer indexBuffer(ModelData data) {
        return BufferFactory.wrapInts(data.indices);
    }

    /**
     * The first components (1 to 3) of each vertex's texture coordinate.
     */
    public static FloatBuffer texCoordBuffer(ModelData data, int components) {
        int count = data.getNumVertices();
        float[] out = new float[count * components];
        for (int i = 0; i < count; i++) {
            System.arraycopy(data.texCoords, i * 3, out, i * components, components);
        }
        return BufferFactory.wrapFloats(out);
    }
}
