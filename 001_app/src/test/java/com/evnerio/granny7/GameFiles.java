package com.evnerio.granny7;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.vertex.VertexFileIO;

/**
 * Writes the test game's files that the repository doesn't hold into the given asset folder; the
 * build runs it before the tests and packs them with the app's assets (pom.xml, "game-files").
 * The meshes are written by the engine's mesh writer (their header line is text the repository
 * leaves out), and the game's font is the default font's file under the game's name.
 */
public class GameFiles {
    public static void main(String[] args) throws IOException {
        File compiled = new File(args[0], "compiled");
        new File(compiled, "Files/Gfx").mkdirs();
        new File(compiled, "Files/Fonts").mkdirs();
        if (!VertexFileIO.writeFile(new File(compiled, "skin-arm.vertex"), arm())
                || !VertexFileIO.writeFile(new File(compiled, "Files/Gfx/cube.vertex"), Vertex.createPrimitive(Vertex.PrimitiveType.CUBEMAP))) {
            throw new IOException("a mesh was not written");
        }
        Files.copy(new File("001_app/src/main/assets/Engine/Fonts/trim.ttf").toPath(), new File(compiled, "Files/Fonts/game.ttf").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The arm of skin-arm.world: a strip along x, its vertices at x = 0, 1 and 2 each on one joint
     * (root, elbow, hand).
     */
    static Vertex arm() {
        float[] positions = new float[18], normals = new float[18], uvs = new float[12], joints = new float[18], weights = new float[18];
        for (int v = 0; v < 6; v++) {
            positions[v * 3] = v / 2;
            positions[v * 3 + 1] = v % 2 * 0.2f;
            normals[v * 3 + 2] = 1;
            uvs[v * 2] = v / 2 / 2f;
            uvs[v * 2 + 1] = v % 2;
            joints[v * 3] = joints[v * 3 + 1] = joints[v * 3 + 2] = v / 2;
            weights[v * 3] = 1;
        }
        Vertex mesh = new Vertex();
        mesh.setVertices(new NativeFloatBuffer(positions));
        mesh.setNormals(new NativeFloatBuffer(normals));
        mesh.setUVs(new NativeFloatBuffer(uvs));
        mesh.setJoints(new NativeFloatBuffer(joints));
        mesh.setWeights(new NativeFloatBuffer(weights));
        mesh.setTriangles(new NativeIntBuffer(new int[]{0, 2, 3, 0, 3, 1, 2, 4, 5, 2, 5, 3}));
        return mesh;
    }
}
