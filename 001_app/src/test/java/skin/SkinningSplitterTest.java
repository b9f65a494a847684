package skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import org.junit.Test;

import skinning.Skeleton;
import skinning.SkinningSplitter;

/**
 * A mesh with more joints than one draw can take is split into parts that each use no more bones
 * than the limit; every triangle lands in one part, and each part's vertices keep their position
 * and weights while their bone indices point at that part's own bones.
 */
public class SkinningSplitterTest {

    @Test
    public void splitsMeshIntoPartsWithinJointLimit() {
        // Four separate triangles; triangle t uses bones 3t, 3t+1 and 3t+2 (12 joints in all).
        int triangles = 4;
        float[] positions = new float[triangles * 9];
        float[] normals = new float[triangles * 9];
        float[] uvs = new float[triangles * 6];
        float[] joints = new float[triangles * 9];
        float[] weights = new float[triangles * 9];
        int[] indices = new int[triangles * 3];
        for (int v = 0; v < triangles * 3; v++) {
            int t = v / 3;
            positions[v * 3] = t * 10 + (v % 3 == 1 ? 1 : 0);
            positions[v * 3 + 1] = v % 3 == 2 ? 1 : 0;
            positions[v * 3 + 2] = v;
            normals[v * 3 + 2] = 1;
            uvs[v * 2] = v % 3 == 1 ? 1 : 0;
            uvs[v * 2 + 1] = v % 3 == 2 ? 1 : 0;
            joints[v * 3] = 3 * t;
            joints[v * 3 + 1] = 3 * t + 1;
            joints[v * 3 + 2] = 3 * t + 2;
            weights[v * 3] = 0.5f;
            weights[v * 3 + 1] = 0.3f;
            weights[v * 3 + 2] = 0.2f;
            indices[v] = v;
        }
        Vertex mesh = new Vertex();
        mesh.setVertices(new NativeFloatBuffer(positions));
        mesh.setNormals(new NativeFloatBuffer(normals));
        mesh.setUVs(new NativeFloatBuffer(uvs));
        mesh.setJoints(new NativeFloatBuffer(joints));
        mesh.setWeights(new NativeFloatBuffer(weights));
        mesh.setTriangles(new NativeIntBuffer(indices));
        mesh.apply();

        SkinningSplitter splitter = new SkinningSplitter();
        splitter.split(mesh, 12, 6, null);

        assertEquals(2, splitter.getSplitCount());
        int drawnTriangles = 0;
        for (int s = 0; s < splitter.getSplitCount(); s++) {
            Skeleton part = splitter.getSplit(s);
            assertTrue(part.getBoneCount() <= 6);
            Vertex sub = part.getMesh();
            drawnTriangles += sub.getTriangleCount();
            for (int v = 0; v < sub.getVertexCount(); v++) {
                // The part's vertex sits where a source vertex sits; find it by its z (= source index).
                int source = (int) sub.getVertices().get(v * 3 + 2);
                for (int c = 0; c < 3; c++) {
                    assertEquals(positions[source * 3 + c], sub.getVertices().get(v * 3 + c), 1e-6f);
                    int local = (int) sub.getJoints().get(v * 3 + c);
                    assertTrue(local >= 0 && local < part.getBoneCount());
                    assertEquals((int) joints[source * 3 + c], part.getBone(local).id);
                    assertEquals(weights[source * 3 + c], sub.getWeights().get(v * 3 + c), 1e-6f);
                }
            }
        }
        assertEquals(triangles, drawnTriangles);
    }
}
