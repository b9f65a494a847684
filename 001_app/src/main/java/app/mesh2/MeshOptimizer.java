/*
 * Reduces a mesh to its convex hull using JBullet: every vertex of the input Vertex is added to a
 * point cloud, ShapeHull builds the hull, and the result is exposed twice. It is exposed once as a
 * new engine Vertex holding only the hull's vertices and triangle indices, and once as a
 * ConvexHullShape over the same hull vertices. All work happens in the constructor, so both
 * outputs are fixed after construction.
 */
package app.mesh2;

import app.buffer.IndexTriangles;
import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import com.bulletphysics.collision.shapes.ConvexHullShape;
import com.bulletphysics.collision.shapes.ShapeHull;
import com.bulletphysics.util.ObjectArrayList;

public class MeshOptimizer {
    public final ConvexHullShape outputPoints;
    public final Vertex optimizedVertex;

    public MeshOptimizer(Vertex rawMesh) {
        ConvexHullShape points = new ConvexHullShape(new ObjectArrayList<>());
        // A zero margin keeps the hull on the input points instead of inflating it; the same
        // margin is passed to buildHull below.
        points.setMargin(0.0f);

        final int vertexCount = rawMesh.getVertexCount();

        for (int v = 0; v < vertexCount; v++) {
            points.addPoint(rawMesh.getVertex(v).toVector3f());
        }

        final ShapeHull hullBuilder = new ShapeHull(points);

        hullBuilder.buildHull(points.getMargin());

        this.optimizedVertex = new Vertex();
        // Sized from the hull's counts, which are only known after buildHull has run.
        final Vector3Seq optimizedVerts = new Vector3Seq(hullBuilder.numVertices());
        final IndexTriangles optimizedTriangles = new IndexTriangles(hullBuilder.numTriangles());

        for (javax.vecmath.Vector3f v : hullBuilder.getVertexPointer()) {
            optimizedVerts.appendVecmath(v);
        }

        // Copies numIndices() indices one at a time into optimizedTriangles.
        for (int i = 0; i < hullBuilder.numIndices(); i++) {
            optimizedTriangles.buffer.put(hullBuilder.getIndexPointer().get(i));
        }

        this.optimizedVertex.setVertices(optimizedVerts);
        this.optimizedVertex.setTriangles(optimizedTriangles);

        // Built from the hull's vertex list rather than the raw points, so collision uses the
        // reduced point set; its margin is zeroed the same way as the input cloud.
        this.outputPoints = new ConvexHullShape(hullBuilder.getVertexPointer());
        this.outputPoints.setMargin(0.0f);
    }

    public ConvexHullShape getOutputPoints() {
        return this.outputPoints;
    }

    public Vertex getOptimizedVertex() {
        return this.optimizedVertex;
    }
}
