package app.mesh2;

import app.buffer.IndexTriangles;
import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import o.f0_2;
import o.p_2;

/**
 * rawMesh is only read; optimizedVertex and outputPoints are both built from what hullBuilder
 * returns, not from rawMesh directly.
 */
public class MeshOptimizer {
    public final p_2 outputPoints;
    public final Vertex optimizedVertex;

    public MeshOptimizer(Vertex rawMesh) {
        p_2 points = new p_2(new x.d_2<>());
        points.q(0.0f);

        final int vertexCount = rawMesh.getVertexCount();

        for (int v = 0; v < vertexCount; v++) {
            points.I(rawMesh.getVertex(v).toVecmath());
        }

        final f0_2 hullBuilder = new f0_2(points);

        // Every result below is read from hullBuilder only after this call.
        hullBuilder.a();

        this.optimizedVertex = new Vertex();
        final Vector3Seq optimizedVerts = new Vector3Seq(hullBuilder.f());
        final IndexTriangles optimizedTriangles = new IndexTriangles(hullBuilder.e());

        for (javax.vecmath.Vector3f v : hullBuilder.c()) {
            optimizedVerts.appendVecmath(v);
        }

        // Copies d() indices one at a time into optimizedTriangles.
        for (int i = 0; i < hullBuilder.d(); i++) {
            optimizedTriangles.indices.add(hullBuilder.b().d(i));
        }

        this.optimizedVertex.setVertices(optimizedVerts);
        this.optimizedVertex.setTriangles(optimizedTriangles);

        this.outputPoints = new p_2(hullBuilder.c());
        this.outputPoints.q(0.0f);
    }

    public p_2 getOutputPoints() {
        return this.outputPoints;
    }

    public Vertex getOptimizedVertex() {
        return this.optimizedVertex;
    }
}
