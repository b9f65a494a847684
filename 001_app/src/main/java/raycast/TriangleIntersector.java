/*
 * Tests a RayQuery's ray against one triangle using determinants and barycentric coordinates.
 * Every intermediate value goes into the five Vector3 fields supplied at construction, so no
 * vectors are allocated per test. Each call overwrites those fields, so calls that share an
 * instance overwrite each other's intermediates.
 */
package raycast;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

public class TriangleIntersector {
    public static final float EPSILON = 0.000001f;

    public final Vector3 vertexA;
    public final Vector3 vertexB;
    public final Vector3 tVec;
    public final Vector3 edge1;
    public final Vector3 edge2;

    public TriangleIntersector(Vector3 triangleVertexA, Vector3 triangleVertexB, Vector3 tVec, Vector3 edge1, Vector3 edge2) {
        vertexA = triangleVertexA;
        vertexB = triangleVertexB;
        this.tVec = tVec;
        this.edge1 = edge1;
        this.edge2 = edge2;
    }

    public boolean intersect(RayQuery ray, Vector3 triangleVertexC, Vector3 offset, Vector3 chachedVector3, Vector3 intersection) {
        // vertexA and vertexB receive the differences between offset or chachedVector3 and
        // triangleVertexC, which are the two edges from that corner; edge1 then holds the ray
        // direction crossed with the second edge.
        offset.subtractInto(triangleVertexC,vertexA);
        chachedVector3.subtractInto(triangleVertexC,vertexB);
        ray.getDirection().crossInto(vertexB,edge1);
        float det = vertexA.dot(edge1);
        if (det > -EPSILON && det < EPSILON)
            return false;
        float invDet = 1.0f / det;
        tVec.subtractInto(ray.getOrigin(),triangleVertexC);
        float u = tVec.dot(edge1) * invDet;
        if ((u < 0) || (u > 1))
            return false;
        tVec.crossInto(vertexA,edge2);
        float v = ray.getDirection().dot(edge2) * invDet;
        if ((v < 0) || ((u + v) > 1))
            return false;
        // Stores the ray parameter t first, then the barycentric u and v.
        intersection.set(vertexB.dot(edge2)*invDet,u,v);
        return true;
    }

    public boolean intersectCulled(RayQuery ray, Vector3 triangleVertexC, Vector3 offset, Vector3 chachedVector3, Vector3 intersection) {
        offset.subtractInto(triangleVertexC,vertexA);
        chachedVector3.subtractInto(triangleVertexC,vertexB);
        ray.getDirection().crossInto(vertexB,edge1);
        float det = vertexA.dot(edge1);

        // Only positive determinants pass, so a triangle seen from its other winding side misses,
        // and the division waits until a hit is certain.
        if (det < EPSILON)
            return false;

        tVec.subtractInto(ray.getOrigin(),triangleVertexC);
        float u = tVec.dot(edge1);
        // u is still unscaled here, so it is compared with det: for example, det 2 and u 1.5 pass
        // and become 0.75 after scaling.
        if ((u < 0) || (u > det))
            return false;

        tVec.crossInto(vertexA,edge2);
        float v = ray.getDirection().dot(edge2);
        if ((v < 0) || ((u + v) > det))
            return false;

        float invDet = 1.0f / det;
        intersection.set(vertexB.dot(edge2)*invDet,u*invDet,v*invDet);
        return true;
    }
}
