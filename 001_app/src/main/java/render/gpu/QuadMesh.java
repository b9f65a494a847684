/*
 * Builds a unit quad in CPU-side native buffers: four corners spanning -1..1 on the XY plane,
 * texcoords 0..1, and six indices for two triangles, returned together as a QuadBuffers.
 */
package render.gpu;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

/**
 * 🧩 Quad Mesh — unit quad with positions, texcoords, and indices.
 * Builds and returns the NativeFloatBuffer and NativeIntBuffer tuple.
 */
public class QuadMesh {


    /**
     * Create a unit quad mesh as float array buffers.
     * Positions on XY plane, texcoords 0..1.
     */
    public static QuadBuffers createQuad() {
        // positions: 4 vertices * 3 floats
        NativeFloatBuffer positions = new NativeFloatBuffer(4 * 3);
        Vector3Seq pSeq = new Vector3Seq(positions);
        pSeq.seek(0);
        // Corners run counter-clockwise from bottom-left, so index i in each buffer names the same
        // corner.
        pSeq.append(-1f, -1f, 0f);
        pSeq.append( 1f, -1f, 0f);
        pSeq.append( 1f,  1f, 0f);
        pSeq.append(-1f,  1f, 0f);

        // texcoords: 4 * 2 floats
        NativeFloatBuffer texCoords = new NativeFloatBuffer(4 * 2);
        Vector2Seq tSeq = new Vector2Seq(texCoords);
        tSeq.seek(0);
        // Each texcoord pairs with the corner at the same index: (-1,-1) gets (0,0) and (1,1) gets
        // (1,1).
        tSeq.add(0f, 0f);
        tSeq.add(1f, 0f);
        tSeq.add(1f, 1f);
        tSeq.add(0f, 1f);


        // indices: two triangles
        NativeIntBuffer indices = new NativeIntBuffer(6);
        IndexTriangles idxTris = new IndexTriangles(indices);
        idxTris.seek(0);
        // Both triangles share the diagonal 0-2 and keep the counter-clockwise order seen from +z.
        idxTris.addTriangle(0, 1, 2);
        idxTris.addTriangle(0, 2, 3);


        return new QuadBuffers(positions,texCoords,indices);
    }

    /**
     * Plain holder handing out the three buffers as created.
     */
    public static class QuadBuffers {
        public NativeFloatBuffer positions;
        public NativeFloatBuffer texCoords;
        public NativeIntBuffer indices;

        public QuadBuffers(NativeFloatBuffer positions,NativeFloatBuffer texCoords, NativeIntBuffer indices) {
            this.positions = positions;
            this.texCoords = texCoords;
            this.indices = indices;
        }

        public NativeIntBuffer getIndices() {
            return indices;
        }

        public NativeFloatBuffer getTexCoords() {
            return texCoords;
        }

        public NativeFloatBuffer getPositions() {
            return positions;
        }
    }
}
