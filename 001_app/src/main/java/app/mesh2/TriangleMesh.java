/*
 * Turns an engine Vertex mesh into a flat list of triangles with precomputed corners, per-corner
 * UVs, normal, centroid and a squared size bound, and casts rays against that list.
 * fromVertexTransformed fills the Triangle records once, optionally through a model matrix.
 * raycastCore reads them, culls each triangle by centroid distance and by facing, calls
 * RayTriangle.intersect, and builds a VoxelHit from the chosen triangle. Scratch vectors and the
 * matrix are per thread, so separate threads never share them, but calls on one thread reuse and
 * overwrite the same objects.
 */
package app.mesh2;

import JAVARuntime.Vertex.RayMode;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import app.geometry.Matrix4;
import app.memory.MemoryCheck;
import math.MathUtil;
import raycast.RayQuery;
import raycast.RayTriangle;
import raycast.VoxelHit;

import java.util.ArrayList;
import java.util.List;

public class TriangleMesh {
    /**
     * Holds the list passed to the constructor itself, not a copy, so changes made through either
     * reference are seen by later raycasts.
     */
    public final List<Triangle> triangles;

    // Thread-local scratch objects, reused to avoid allocations
    public static final ThreadLocal<Matrix4> scratchTransform = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public static final ThreadLocal<Vector3> scratchPos = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static final ThreadLocal<Vector2> scratchUv = new ThreadLocal<Vector2>() {
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };

    // Additional scratch vectors for raycasting
    public static final ThreadLocal<Vector3> scratchRayOrigin = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchRayDir = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchTemp = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchHitPos = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchVertexA = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchVertexB = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3> scratchVertexC = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * One precomputed triangle; the corner coordinates are already transformed by the model matrix
     * when one was given.
     */
    public static class Triangle {
        public float v0x, v0y, v0z;
        public float v1x, v1y, v1z;
        public float v2x, v2y, v2z;

        public float uv0x, uv0y;
        public float uv1x, uv1y;
        public float uv2x, uv2y;

        /**
         * Stored as Vector3.triangleNormal returned it; raycastCore normalizes it again before
         * use, so it need not be unit length here.
         */
        public float normalX, normalY, normalZ;
        public float centroidX, centroidY, centroidZ;
        public float radiusSq; // Largest squared distance between two of the vertices
        /**
         * Corner indices taken from the Vertex; the same indices are used to look up the corner
         * UVs.
         */
        public int indexA, indexB, indexC;
    }

    public TriangleMesh(List<Triangle> tris) {
        this.triangles = tris;
    }

    /**
     * Uses the mesh coordinates unchanged; like the transformed variant it returns null on a
     * memory shortage.
     */
    public static TriangleMesh fromVertex(Vertex vertex) {
        return fromVertexTransformed(vertex, null);
    }

    /**
     * Returns null instead of a partial mesh when building runs out of memory, so callers must
     * check the result.
     */
    public static TriangleMesh fromVertexTransformed(Vertex vertex, float[] modelMatrix) {
        try {
        final List<Triangle> list = new ArrayList<Triangle>();
        final Vector3 pos = scratchPos.get();
        final Vector2 uv   = scratchUv.get();

        final Matrix4 transform;
        // A null matrix skips transformation entirely; otherwise the matrix is copied into this
        // thread's scratch Matrix4 and each corner is transformed in place.
        if (modelMatrix != null) {
            transform = scratchTransform.get();
            transform.set(modelMatrix);
        } else {
            transform = null;
        }

        for (int i = 0; i < vertex.getTriangleCount(); i++) {
            final Triangle t = new TriangleMesh.Triangle();

            vertex.getTrianglePointA(i, pos);
            if (transform != null) transform.transform(pos, pos);
            t.v0x = pos.getX();
            t.v0y = pos.getY();
            t.v0z = pos.getZ();
            // The centroid is summed over the three corners and divided by 3 below; corners
            // (0,0,0), (3,0,0) and (0,3,0) sum to (3,3,0) and give (1,1,0).
            t.centroidX += pos.getX();
            t.centroidY += pos.getY();
            t.centroidZ += pos.getZ();

            vertex.getTrianglePointB(i, pos);
            if (transform != null) transform.transform(pos, pos);

            t.v1x = pos.getX();
            t.v1y = pos.getY();
            t.v1z = pos.getZ();
            t.centroidX += pos.getX();
            t.centroidY += pos.getY();
            t.centroidZ += pos.getZ();

            vertex.getTrianglePointC(i, pos);
            if (transform != null) transform.transform(pos, pos);

            t.v2x = pos.getX();
            t.v2y = pos.getY();
            t.v2z = pos.getZ();
            t.centroidX += pos.getX();
            t.centroidY += pos.getY();
            t.centroidZ += pos.getZ();

            t.centroidX /= 3f;
            t.centroidY /= 3f;
            t.centroidZ /= 3f;

            float r01 = Vector3.distanceSquared(t.v0x, t.v0y, t.v0z, t.v1x, t.v1y, t.v1z);
            float r02 = Vector3.distanceSquared(t.v0x, t.v0y, t.v0z, t.v2x, t.v2y, t.v2z);
            float r12 = Vector3.distanceSquared(t.v1x, t.v1y, t.v1z, t.v2x, t.v2y, t.v2z);

            // The longest edge squared, not a distance from the centroid; for the corners above
            // the squared edges are 9, 9 and 18, so radiusSq is 18. raycastCore takes its root as
            // the triangle's reach.
            t.radiusSq = MathUtil.max(r01, MathUtil.max(r02, r12));

            final int uvIndexA = vertex.getTriangleIndexA(i), uvIndexB = vertex.getTriangleIndexB(i), uvIndexC = vertex.getTriangleIndexC(i);

            t.indexA = uvIndexA;
            t.indexB = uvIndexB;
            t.indexC = uvIndexC;

            // Any exception while reading a UV leaves that corner at (0,0) instead of failing the
            // whole mesh.
            try {
                vertex.getUv(uvIndexA, uv);
            }
            catch (Exception e) {
                uv.setAll(0f);
            }

            t.uv0x = uv.x;
            t.uv0y = uv.y;

            try {
                vertex.getUv(uvIndexB, uv);
            }
            catch (Exception e) {
                uv.setAll(0f);
            }

            t.uv1x = uv.x;
            t.uv1y = uv.y;

            try {
                vertex.getUv(uvIndexC, uv);
            }
            catch (Exception e) {
                uv.setAll(0f);
            }

            t.uv2x = uv.x;
            t.uv2y = uv.y;

            // The normal is written into the scratch position vector, which is free again because
            // all three corners were already copied.
            Vector3.triangleNormal(t.v0x, t.v0y, t.v0z, t.v1x, t.v1y, t.v1z, t.v2x, t.v2y, t.v2z, pos);

            t.normalX = pos.getX();
            t.normalY = pos.getY();
            t.normalZ = pos.getZ();

            list.add(t);

            // Checked after every triangle; throwing OutOfMemoryError here sends control to the
            // catch below, which drops the partial list.
            if (!MemoryCheck.hasFreeMemory(5.0f)) throw new OutOfMemoryError();
        }

        return new TriangleMesh(list);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Backfacing triangles are ignored by default.
     */
    public VoxelHit raycast(RayQuery query, RayMode mode) {
        return raycastFiltered(query, mode, true);
    }

    public VoxelHit raycastFiltered(
            RayQuery query,
            RayMode mode,
            boolean ignoreBackface) {
        // The scratch vectors come from this thread's ThreadLocals; scratchPos is passed as the
        // normal N, so it is overwritten during the cast.
        return raycastCore(
            query,
            mode,
            ignoreBackface,
            scratchVertexA.get(),
            scratchVertexB.get(),
            scratchVertexC.get(),
            scratchPos.get(),
            scratchRayOrigin.get(),
            scratchRayDir.get(),
            scratchTemp.get(),
            scratchHitPos.get()
        );
    }

    /**
     * A to pos are scratch vectors supplied by the caller and are overwritten; returns null when
     * no triangle is hit within the query length.
     */
    public VoxelHit raycastCore(
            RayQuery query,
            RayMode mode,
            boolean ignoreBackface,
            Vector3 A,
            Vector3 B,
            Vector3 C,
            Vector3 N,
            Vector3 rayOrigin,
            Vector3 rayDir,
            Vector3 temp,
            Vector3 pos
    ) {
        // A length of zero or less counts as unlimited in the acceptance checks below.
        final float maxDistance = query.length;
        final float maxDistanceSq = maxDistance * maxDistance;
        Vector3 intersection = null;
        TangentFrame firstHitFrame = null;

        for (int i = 0; i < this.triangles.size(); i++) {
            final Triangle t = this.triangles.get(i);
            
            // With length 3 and radiusSq 4 the threshold is (2 + 3)^2 = 25, so a centroid more than
            // 5 away is skipped.
            if (maxDistanceSq > 0f) {
                // This prefilter only runs for a non-zero length, so an unlimited ray tests every
                // triangle.
                float distToCenterSq = Vector3.distanceSquared(
                    t.centroidX, t.centroidY, t.centroidZ,
                    query.getOrigin().getX(),
                    query.getOrigin().getY(),
                    query.getOrigin().getZ()
                );
                
                final float reach = (float) (Math.sqrt(t.radiusSq) + Math.sqrt(maxDistanceSq));
                if (distToCenterSq > reach * reach) continue;
            }

            // The stored normal is copied and normalized into N, so the Triangle record keeps its
            // raw value.
            N.set(t.normalX, t.normalY, t.normalZ);
            N.normalizeLocal();

            // Skips triangles whose normal points along the ray; a dot of exactly 0, an edge-on
            // triangle, is still tested.
            if (ignoreBackface && query.line.direction.dot(N) > 0) continue;

            A.set(t.v0x, t.v0y, t.v0z);
            B.set(t.v1x, t.v1y, t.v1z);
            C.set(t.v2x, t.v2y, t.v2z);

            final float hitDist = RayTriangle.intersect(query, A, B, C, rayOrigin, rayDir, temp, pos);

            // A negative distance from the intersection test is treated as a miss.
            if (hitDist >= 0) {
                // Keeps the closest hit so far; with <= a later triangle at an equal distance
                // replaces the earlier one. The frame is allocated on the first hit and then
                // overwritten.
                if (firstHitFrame == null || hitDist <= firstHitFrame.weight) {
                    if (firstHitFrame == null) {
                        firstHitFrame = new TangentFrame();
                    }
                    firstHitFrame.vertexA.set(A);
                    firstHitFrame.vertexB.set(B);
                    firstHitFrame.vertexC.set(C);
                    // vertexD carries the triangle's unit normal into the hit.
                    firstHitFrame.vertexD.set(N);
                    firstHitFrame.vertexD.normalizeLocal();
                    
                    firstHitFrame.uvA.set(t.uv0x, t.uv0y);
                    firstHitFrame.uvB.set(t.uv1x, t.uv1y);
                    firstHitFrame.uvC.set(t.uv2x, t.uv2y);

                    firstHitFrame.weight = hitDist;

                    // FirstHit returns at the first triangle in list order that is hit strictly
                    // inside the length, not necessarily the nearest one: with length 10, hits at
                    // 4 on triangle 0 and 2 on triangle 1 return 4. A hit exactly at the length
                    // does not return here and leaves the loop running.
                    if (mode == RayMode.FirstHit && (
                        (query.length <= 0f) || (firstHitFrame.weight < query.length)
                    )) {
                        // The point is the ray origin plus the normalized direction scaled by the
                        // hit distance.
                        intersection = query.line.direction.normalized().scale(firstHitFrame.weight);
                        intersection.addLocal(query.line.origin);

                        VoxelHit hit = new VoxelHit();
                        hit.point = intersection;
                        hit.direction = query.line.direction.normalized();
                        // The hit keeps the frame's own vector, not a copy; the frame is local to
                        // this call.
                        hit.normal = firstHitFrame.vertexD;
                        hit.distance = intersection.distance2(query.line.origin);

                        // UV interpolated at the hit point
                        Vector2 barycentricUV = RayTriangle.interpolateUV(
                                firstHitFrame.vertexA, firstHitFrame.vertexB,
                                firstHitFrame.vertexC, intersection,
                                firstHitFrame.uvA, firstHitFrame.uvB, firstHitFrame.uvC
                        );
                        hit.uv = barycentricUV;

                        // Per-vertex UVs of the hit triangle
                        hit.uvA = firstHitFrame.uvA.clone();
                        hit.uvB = firstHitFrame.uvB.clone();
                        hit.uvC = firstHitFrame.uvC.clone();

                        return hit;
                    }
                }
            }
        }

        // Reached in every mode when no early return happened; it uses the nearest hit and accepts
        // one exactly at the length, since <= is used here.
        if (firstHitFrame != null && (
            (query.length <= 0f) || (firstHitFrame.weight <= query.length)
        )) {
            intersection = query.line.direction.normalized().scale(firstHitFrame.weight);
            intersection.addLocal(query.line.origin);

            VoxelHit hit = new VoxelHit();
            hit.point = intersection;
            hit.direction = query.line.direction.normalized();
            hit.normal = firstHitFrame.vertexD;
            hit.distance = intersection.distance2(query.line.origin);

            // UV interpolated at the hit point
            Vector2 barycentricUV = RayTriangle.interpolateUV(
                    firstHitFrame.vertexA, firstHitFrame.vertexB,
                    firstHitFrame.vertexC, intersection,
                    firstHitFrame.uvA, firstHitFrame.uvB, firstHitFrame.uvC
            );
            hit.uv = barycentricUV;

            // Per-vertex UVs of the hit triangle
            hit.uvA = firstHitFrame.uvA.clone();
            hit.uvB = firstHitFrame.uvB.clone();
            hit.uvC = firstHitFrame.uvC.clone();

            return hit;
        }

        // No triangle was hit, or the nearest hit lies beyond the query length.
        return null;
    }
}
