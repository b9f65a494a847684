package com.evnerio.granny7.Engines.Engine.Vertex;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;
import app.geometry.BoundsTracker;
import app.geometry.Triangle;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.Vector.AABB;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import host.EngineHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.ModelData;
import model.ModelLoader;
import model.StreamSource;

/**
 * A mesh: per-vertex buffers (positions, 3 floats; normals, 3; uvs, 2; tangents, 3; colors, 4;
 * weights) and a triangle index buffer, 3 ints per triangle. A buffer the mesh lacks is null.
 * Every setter bumps the change hash, which renderers compare to notice edits.
 */
public class Vertex {

    /**
     * Built-in meshes made by {@link #createPrimitive(PrimitiveType)}.
     */
    public enum PrimitiveType {
        /**
         * Unit cube (-1..1), 24 vertices, for cube-map skyboxes.
         */
        CUBEMAP,
        /**
         * Unit UV sphere with equirectangular uvs, for panorama skyboxes.
         */
        PANORAMA,
        /**
         * Coarse sphere of diameter 1 (radius 0.5), for gizmos.
         */
        SPHERE_LOWPOLY
    }

    public String name;
    /**
     * File the mesh was loaded from ("@@ASSET@@" + path for app assets); a simplified mesh has its
     * source's path with the level appended.
     */
    public String filePath;

    private NativeFloatBuffer vertices;
    private NativeFloatBuffer normals;
    private NativeFloatBuffer uvs;
    private NativeFloatBuffer tangents;
    private NativeFloatBuffer colors;
    private NativeFloatBuffer weights;
    private NativeFloatBuffer bitangents;
    private NativeFloatBuffer joints;
    private NativeIntBuffer triangles;

    private AABB bounds;
    private boolean boundsDirty = true;
    private int changeHash;
    /**
     * Raised by every change; a freshly loaded mesh is marked clean.
     */
    private boolean modified;
    /**
     * Whether the uvs were laid out for texture painting (stored in the vertex file).
     */
    public boolean uvPaintPrepared;
    /**
     * Bind-shape matrix of a skinned mesh, applied before the joint matrices; null means identity.
     */
    public float[] bindMatrix;
    private final List<ModelRenderer> owners = new ArrayList<>();
    private transient JAVARuntime.Vertex runtimeObject;

    public Vertex() {
    }

    //
    // Positions
    //
    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public void setVertices(NativeFloatBuffer vertices) {
        this.vertices = vertices;
        boundsDirty = true;
        changed();
    }

    public void setVertices(Vector3Seq vertices) {
        setVertices(vertices == null ? null : vertices.getBuffer());
    }

    //
    // Normals
    //
    public NativeFloatBuffer getNormals() {
        return normals;
    }

    public void setNormals(NativeFloatBuffer normals) {
        this.normals = normals;
        changed();
    }

    //
    // Texture coordinates
    //
    public NativeFloatBuffer getUVs() {
        return uvs;
    }

    public void setUVs(NativeFloatBuffer uvs) {
        this.uvs = uvs;
        changed();
    }

    public void setTexCoords(Vector2Seq texCoords) {
        setUVs(texCoords == null ? null : texCoords.getBuffer());
    }

    //
    // Other vertex attributes
    //
    public NativeFloatBuffer getTangents() {
        return tangents;
    }

    public void setTangents(NativeFloatBuffer tangents) {
        this.tangents = tangents;
        changed();
    }

    public NativeFloatBuffer getColors() {
        return colors;
    }

    public void setColors(NativeFloatBuffer colors) {
        this.colors = colors;
        changed();
    }

    public NativeFloatBuffer getWeights() {
        return weights;
    }

    public void setWeights(NativeFloatBuffer weights) {
        this.weights = weights;
        changed();
    }

    public NativeFloatBuffer getBitangents() {
        return bitangents;
    }

    public void setBitangents(NativeFloatBuffer bitangents) {
        this.bitangents = bitangents;
        changed();
    }

    /**
     * Bone indices per vertex, as floats.
     */
    public NativeFloatBuffer getJoints() {
        return joints;
    }

    public void setJoints(NativeFloatBuffer joints) {
        this.joints = joints;
        changed();
    }

    public float[] getBindMatrix() {
        return bindMatrix;
    }

    //
    // Indices
    //
    public NativeIntBuffer getTriangles() {
        return triangles;
    }

    public void setTriangles(NativeIntBuffer triangles) {
        this.triangles = triangles;
        changed();
    }

    public void setTriangles(IndexTriangles triangles) {
        setTriangles(triangles == null ? null : triangles.getBuffer());
    }

    //
    // Element access
    //

    /**
     * Number of vertices (position floats / 3); 0 without positions.
     */
    public int getVertexCount() {
        return vertices == null ? 0 : vertices.size() / 3;
    }

    /**
     * Number of normals (normal floats / 3); 0 without normals.
     */
    public int getNormalCount() {
        return normals == null ? 0 : normals.size() / 3;
    }

    /**
     * The vertex count, which is where the positions of a mesh appended after this one start.
     */
    public int getPositionOffset() {
        return getVertexCount();
    }

    /**
     * Number of whole triangles in the index buffer; 0 without indices.
     */
    public int getTriangleCount() {
        return triangles == null ? 0 : triangles.size() / 3;
    }

    /**
     * Whether the mesh has an index buffer, so getTriangleCount tells how many triangles to draw.
     */
    public boolean hasTriangleCount() {
        return triangles != null;
    }

    /**
     * The three vertex indices of triangle i.
     */
    public Triangle getTriangle(int i) {
        return new Triangle(triangles.get(i * 3), triangles.get(i * 3 + 1), triangles.get(i * 3 + 2));
    }

    public Vector3 getVertex(int i) {
        return getVertex(i, new Vector3());
    }

    public Vector3 getVertex(int i, Vector3 out) {
        out.set(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2));
        return out;
    }

    public Vector2 getUv(int i, Vector2 out) {
        out.set(uvs.get(i * 2), uvs.get(i * 2 + 1));
        return out;
    }

    /**
     * The normal, tangent and bone weights of vertex i, written into out.
     */
    public Vector3 getNormal(int i, Vector3 out) {
        out.set(normals.get(i * 3), normals.get(i * 3 + 1), normals.get(i * 3 + 2));
        return out;
    }

    public Vector3 getTangent(int i, Vector3 out) {
        out.set(tangents.get(i * 3), tangents.get(i * 3 + 1), tangents.get(i * 3 + 2));
        return out;
    }

    public Vector3 getWeights(int i, Vector3 out) {
        out.set(weights.get(i * 3), weights.get(i * 3 + 1), weights.get(i * 3 + 2));
        return out;
    }

    /**
     * The vertex index at the first, second and third corner of triangle i.
     */
    public int getTriangleIndexA(int i) {
        return triangles.get(i * 3);
    }

    public int getTriangleIndexB(int i) {
        return triangles.get(i * 3 + 1);
    }

    public int getTriangleIndexC(int i) {
        return triangles.get(i * 3 + 2);
    }

    /**
     * The position of the first, second and third corner of triangle i, written into out.
     */
    public Vector3 getTrianglePointA(int i, Vector3 out) {
        return getVertex(getTriangleIndexA(i), out);
    }

    public Vector3 getTrianglePointB(int i, Vector3 out) {
        return getVertex(getTriangleIndexB(i), out);
    }

    public Vector3 getTrianglePointC(int i, Vector3 out) {
        return getVertex(getTriangleIndexC(i), out);
    }

    //
    // Bounds
    //

    /**
     * The axis-aligned bounds of the positions, recomputed after the positions change.
     */
    public AABB getBounds() {
        if (bounds == null || boundsDirty) {
            updateBounds();
        }
        return bounds;
    }

    public Vector3 getCenter() {
        return getBounds().getCenter();
    }

    /**
     * Recomputes min, max, centre and radius from the positions.
     */
    public void updateBounds() {
        BoundsTracker tracker = new BoundsTracker();
        tracker.reset();
        tracker.empty = true;
        int count = getVertexCount();
        for (int i = 0; i < count; i++) {
            tracker.addPoint(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2));
        }
        tracker.compute();
        if (bounds == null) bounds = new AABB();
        bounds.copyFrom(tracker);
        boundsDirty = false;
    }

    //
    // Change tracking and owners
    //
    private void changed() {
        changeHash++;
        modified = true;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Grows by one on every buffer change and apply().
     */
    public int getChangeHash() {
        return changeHash;
    }

    /**
     * Identifies this mesh in its current state: differs from the last value after any change.
     */
    public int getHash() {
        return 31 * System.identityHashCode(this) + changeHash;
    }

    /**
     * Casts the query's ray (world space) at this mesh placed by transform. Both faces of a
     * triangle count. FirstHit returns the first triangle hit in index order, ClosestPoint the
     * nearest; a length of 0 or less means no limit. Returns null on a miss.
     */
    public raycast.VoxelHit raycast(com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform transform,
                                    raycast.RayQuery query, JAVARuntime.Vertex.RayMode mode) {
        if (vertices == null || triangles == null) return null;
        app.geometry.Matrix4 model = new app.geometry.Matrix4();
        transform.copyMatrixTo(model);

        Vector3 origin = query.getOrigin();
        Vector3 dir = query.getDirection().normalized();
        float maxDistance = query.getLength() > 0 ? query.getLength() : Float.MAX_VALUE;

        Vector3 local = new Vector3();
        Vector3 a = new Vector3(), b = new Vector3(), c = new Vector3();
        float bestT = Float.MAX_VALUE;
        int best = -1;
        Vector3 bestA = new Vector3(), bestB = new Vector3(), bestC = new Vector3();

        int count = getTriangleCount();
        for (int i = 0; i < count; i++) {
            int i0 = triangles.get(i * 3), i1 = triangles.get(i * 3 + 1), i2 = triangles.get(i * 3 + 2);
            model.transformPoint(getVertex(i0, local), a);
            model.transformPoint(getVertex(i1, local), b);
            model.transformPoint(getVertex(i2, local), c);

            // Moller-Trumbore.
            float e1x = b.getX() - a.getX(), e1y = b.getY() - a.getY(), e1z = b.getZ() - a.getZ();
            float e2x = c.getX() - a.getX(), e2y = c.getY() - a.getY(), e2z = c.getZ() - a.getZ();
            float px = dir.getY() * e2z - dir.getZ() * e2y;
            float py = dir.getZ() * e2x - dir.getX() * e2z;
            float pz = dir.getX() * e2y - dir.getY() * e2x;
            float det = e1x * px + e1y * py + e1z * pz;
            if (det > -1e-7f && det < 1e-7f) continue;
            float inv = 1f / det;
            float tx = origin.getX() - a.getX(), ty = origin.getY() - a.getY(), tz = origin.getZ() - a.getZ();
            float u = (tx * px + ty * py + tz * pz) * inv;
            if (u < 0f || u > 1f) continue;
            float qx = ty * e1z - tz * e1y;
            float qy = tz * e1x - tx * e1z;
            float qz = tx * e1y - ty * e1x;
            float v = (dir.getX() * qx + dir.getY() * qy + dir.getZ() * qz) * inv;
            if (v < 0f || u + v > 1f) continue;
            float t = (e2x * qx + e2y * qy + e2z * qz) * inv;
            if (t < 0f || t > maxDistance || t >= bestT) continue;

            bestT = t;
            best = i;
            bestA.set(a);
            bestB.set(b);
            bestC.set(c);
            if (mode == JAVARuntime.Vertex.RayMode.FirstHit) break;
        }
        if (best < 0) return null;

        raycast.VoxelHit hit = new raycast.VoxelHit();
        hit.direction = dir;
        hit.distance = bestT;
        hit.point = new Vector3(origin.getX() + dir.getX() * bestT, origin.getY() + dir.getY() * bestT,
                origin.getZ() + dir.getZ() * bestT);
        hit.normal = Vector3.cross(new Vector3(bestB.getX() - bestA.getX(), bestB.getY() - bestA.getY(), bestB.getZ() - bestA.getZ()),
                new Vector3(bestC.getX() - bestA.getX(), bestC.getY() - bestA.getY(), bestC.getZ() - bestA.getZ())).normalizeLocal();
        int i0 = triangles.get(best * 3), i1 = triangles.get(best * 3 + 1), i2 = triangles.get(best * 3 + 2);
        Vector3 la = getVertex(i0), lb = getVertex(i1), lc = getVertex(i2);
        hit.localNormal = Vector3.cross(new Vector3(lb.getX() - la.getX(), lb.getY() - la.getY(), lb.getZ() - la.getZ()),
                new Vector3(lc.getX() - la.getX(), lc.getY() - la.getY(), lc.getZ() - la.getZ())).normalizeLocal();
        if (uvs != null) {
            hit.uvA = getUv(i0, new Vector2());
            hit.uvB = getUv(i1, new Vector2());
            hit.uvC = getUv(i2, new Vector2());
            hit.uv = new Vector2();
            raycast.BarycentricUtils.computeUv(bestA, bestB, bestC, hit.point, hit.uvA, hit.uvB, hit.uvC, hit.uv);
        }
        return hit;
    }

    /**
     * This mesh wrapped for the script API; the wrapper is made once and kept.
     */
    public JAVARuntime.Vertex toJAVARuntime() {
        if (runtimeObject == null) runtimeObject = new JAVARuntime.Vertex(this);
        return runtimeObject;
    }

    public void addOwner(ModelRenderer owner) {
        synchronized (owners) {
            if (!owners.contains(owner)) owners.add(owner);
        }
    }

    public void removeOwner(ModelRenderer owner) {
        synchronized (owners) {
            owners.remove(owner);
        }
    }

    /**
     * Commits edits made in place: rewinds the buffers, refreshes the bounds and bumps the change
     * hash so the renderers pick the new data up.
     */
    public void update() {
        rewind();
        updateBounds();
        changed();
    }

    /**
     * Rebuilds what no longer matches the positions, then commits like {@link #update()}: smooth
     * normals when they are missing or of another length, and tangents and bitangents (from the
     * uvs) likewise.
     */
    public void apply() {
        int count = getVertexCount();
        if (count > 0 && triangles != null) {
            if (normals == null || normals.size() != vertices.size()) {
                normals = new NativeFloatBuffer(computeSmoothNormals());
            }
            if (uvs != null && uvs.size() >= count * 2) {
                if (tangents == null || tangents.size() != vertices.size()) {
                    tangents = computeTangents();
                }
                if (bitangents == null || bitangents.size() != vertices.size()) {
                    bitangents = computeBitangents();
                }
            }
        }
        update();
    }

    private void rewind() {
        if (vertices != null) vertices.position(0);
        if (normals != null) normals.position(0);
        if (uvs != null) uvs.position(0);
        if (tangents != null) tangents.position(0);
        if (colors != null) colors.position(0);
        if (weights != null) weights.position(0);
        if (bitangents != null) bitangents.position(0);
        if (joints != null) joints.position(0);
        if (triangles != null) triangles.position(0);
    }

    //
    // Derived data
    //

    /**
     * Fills what can be derived from the positions and normals: missing uvs by a box projection
     * along each vertex's dominant normal axis, then missing tangents from the uvs.
     */
    public void computeDerived() {
        int count = getVertexCount();
        if (count == 0) return;
        if (uvs == null) {
            NativeFloatBuffer out = new NativeFloatBuffer(count * 2);
            for (int i = 0; i < count; i++) {
                float px = vertices.get(i * 3), py = vertices.get(i * 3 + 1), pz = vertices.get(i * 3 + 2);
                float nx = 0, ny = 1, nz = 0;
                if (normals != null && normals.size() >= (i + 1) * 3) {
                    nx = Math.abs(normals.get(i * 3));
                    ny = Math.abs(normals.get(i * 3 + 1));
                    nz = Math.abs(normals.get(i * 3 + 2));
                }
                if (nx >= ny && nx >= nz) {
                    out.set(i * 2, pz);
                    out.set(i * 2 + 1, py);
                } else if (ny >= nz) {
                    out.set(i * 2, px);
                    out.set(i * 2 + 1, pz);
                } else {
                    out.set(i * 2, px);
                    out.set(i * 2 + 1, py);
                }
            }
            uvs = out;
        }
        if (tangents == null && triangles != null) {
            tangents = computeTangents();
        }
        changed();
    }

    /**
     * Per-vertex tangents accumulated from the uv gradients of the triangles, then normalized.
     */
    private NativeFloatBuffer computeTangents() {
        int count = getVertexCount();
        float[] acc = new float[count * 3];
        int tris = getTriangleCount();
        for (int t = 0; t < tris; t++) {
            int a = triangles.get(t * 3), b = triangles.get(t * 3 + 1), c = triangles.get(t * 3 + 2);
            if (a >= count || b >= count || c >= count) continue;
            float e1x = vertices.get(b * 3) - vertices.get(a * 3);
            float e1y = vertices.get(b * 3 + 1) - vertices.get(a * 3 + 1);
            float e1z = vertices.get(b * 3 + 2) - vertices.get(a * 3 + 2);
            float e2x = vertices.get(c * 3) - vertices.get(a * 3);
            float e2y = vertices.get(c * 3 + 1) - vertices.get(a * 3 + 1);
            float e2z = vertices.get(c * 3 + 2) - vertices.get(a * 3 + 2);
            float du1 = uvs.get(b * 2) - uvs.get(a * 2), dv1 = uvs.get(b * 2 + 1) - uvs.get(a * 2 + 1);
            float du2 = uvs.get(c * 2) - uvs.get(a * 2), dv2 = uvs.get(c * 2 + 1) - uvs.get(a * 2 + 1);
            float det = du1 * dv2 - du2 * dv1;
            float r = det == 0 ? 0 : 1f / det;
            float tx = (e1x * dv2 - e2x * dv1) * r;
            float ty = (e1y * dv2 - e2y * dv1) * r;
            float tz = (e1z * dv2 - e2z * dv1) * r;
            for (int v : new int[]{a, b, c}) {
                acc[v * 3] += tx;
                acc[v * 3 + 1] += ty;
                acc[v * 3 + 2] += tz;
            }
        }
        normalizeTriples(acc);
        return new NativeFloatBuffer(acc);
    }

    /**
     * Per-vertex bitangents: normal cross tangent, normalized.
     */
    private NativeFloatBuffer computeBitangents() {
        int count = getVertexCount();
        float[] out = new float[count * 3];
        for (int i = 0; i < count; i++) {
            float nx = normals.get(i * 3), ny = normals.get(i * 3 + 1), nz = normals.get(i * 3 + 2);
            float tx = tangents.get(i * 3), ty = tangents.get(i * 3 + 1), tz = tangents.get(i * 3 + 2);
            out[i * 3] = ny * tz - nz * ty;
            out[i * 3 + 1] = nz * tx - nx * tz;
            out[i * 3 + 2] = nx * ty - ny * tx;
        }
        normalizeTriples(out);
        return new NativeFloatBuffer(out);
    }

    /**
     * Brings the data to a consistent, drawable state: computes smooth normals when they are
     * missing, scales every normal to unit length and rewinds the buffers.
     */
    public void normalizeData() {
        int count = getVertexCount();
        if (normals == null && triangles != null && count > 0) {
            normals = new NativeFloatBuffer(computeSmoothNormals());
        } else if (normals != null) {
            float[] n = normals.toArray();
            normalizeTriples(n);
            for (int i = 0; i < n.length; i++) {
                normals.set(i, n[i]);
            }
        }
        rewind();
        changed();
    }

    private float[] computeSmoothNormals() {
        int count = getVertexCount();
        float[] acc = new float[count * 3];
        int tris = getTriangleCount();
        Vector3 pa = new Vector3(), pb = new Vector3(), pc = new Vector3(), n = new Vector3();
        for (int t = 0; t < tris; t++) {
            int a = triangles.get(t * 3), b = triangles.get(t * 3 + 1), c = triangles.get(t * 3 + 2);
            if (a >= count || b >= count || c >= count) continue;
            getVertex(a, pa);
            getVertex(b, pb);
            getVertex(c, pc);
            Vector3.normalInto(pa, pb, pc, n);
            for (int v : new int[]{a, b, c}) {
                acc[v * 3] += n.getX();
                acc[v * 3 + 1] += n.getY();
                acc[v * 3 + 2] += n.getZ();
            }
        }
        normalizeTriples(acc);
        return acc;
    }

    private static void normalizeTriples(float[] a) {
        for (int i = 0; i + 2 < a.length; i += 3) {
            float len = (float) Math.sqrt(a[i] * a[i] + a[i + 1] * a[i + 1] + a[i + 2] * a[i + 2]);
            if (len > 0) {
                a[i] /= len;
                a[i + 1] /= len;
                a[i + 2] /= len;
            }
        }
    }

    //
    // Loading and primitives
    //

    /**
     * Reads a Wavefront OBJ model (see {@link ModelLoader}). The path may carry the
     * "@@ASSET@@" prefix, and a path that is not an existing file is opened from the app assets.
     * Returns null when the model can't be read.
     */
    public static Vertex loadObj(String path) {
        ModelData data;
        try {
            String assetPath = path.startsWith("@@ASSET@@") ? path.substring("@@ASSET@@".length()) : null;
            InputStream in;
            if (assetPath == null && new File(path).isFile()) {
                in = new FileInputStream(path);
            } else {
                in = EngineHost.getAssets().open(assetPath != null ? assetPath : path);
            }
            data = ModelLoader.load(StreamSource.fromStream(in));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (data == null) return null;

        Vertex vertex = new Vertex();
        vertex.filePath = path;
        vertex.setVertices(new NativeFloatBuffer(data.positions));
        if (data.hasTexCoords) {
            int count = data.getNumVertices();
            NativeFloatBuffer uv = new NativeFloatBuffer(count * 2);
            for (int i = 0; i < count; i++) {
                uv.setXY(i * 2, data.texCoords[i * 3], data.texCoords[i * 3 + 1]);
            }
            vertex.setUVs(uv);
        }
        if (data.hasNormals) {
            vertex.setNormals(new NativeFloatBuffer(data.normals));
        }
        vertex.setTriangles(new NativeIntBuffer(data.indices));
        vertex.normalizeData();
        vertex.updateBounds();
        return vertex;
    }

    /**
     * Builds one of the built-in meshes.
     */
    public static Vertex createPrimitive(PrimitiveType type) {
        Vertex vertex;
        switch (type) {
            case CUBEMAP:
                vertex = createCube();
                break;
            case PANORAMA:
                vertex = createSphere(32, 16);
                break;
            case SPHERE_LOWPOLY: {
                vertex = createSphere(12, 8);
                NativeFloatBuffer positions = vertex.getVertices();
                for (int i = 0; i < (12 + 1) * (8 + 1) * 3; i++) positions.set(i, positions.get(i) * 0.5f);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown primitive " + type);
        }
        vertex.name = type.name();
        vertex.updateBounds();
        return vertex;
    }

    private static Vertex createCube() {
        // Per face: normal, then the two axes spanning it (u, v).
        float[][] faces = {
                {1, 0, 0, 0, 0, -1, 0, 1, 0},
                {-1, 0, 0, 0, 0, 1, 0, 1, 0},
                {0, 1, 0, 1, 0, 0, 0, 0, -1},
                {0, -1, 0, 1, 0, 0, 0, 0, 1},
                {0, 0, 1, 1, 0, 0, 0, 1, 0},
                {0, 0, -1, -1, 0, 0, 0, 1, 0}
        };
        float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        NativeFloatBuffer pos = new NativeFloatBuffer(24 * 3);
        NativeFloatBuffer nor = new NativeFloatBuffer(24 * 3);
        NativeFloatBuffer uv = new NativeFloatBuffer(24 * 2);
        NativeIntBuffer ind = new NativeIntBuffer(36);
        int v = 0, k = 0;
        for (float[] f : faces) {
            int first = v;
            for (float[] c : corners) {
                float x = f[0] + f[3] * c[0] + f[6] * c[1];
                float y = f[1] + f[4] * c[0] + f[7] * c[1];
                float z = f[2] + f[5] * c[0] + f[8] * c[1];
                pos.setXYZ(v * 3, x, y, z);
                nor.setXYZ(v * 3, f[0], f[1], f[2]);
                uv.setXY(v * 2, (c[0] + 1) / 2f, (c[1] + 1) / 2f);
                v++;
            }
            int[] quad = {first, first + 1, first + 2, first, first + 2, first + 3};
            for (int q : quad) ind.set(k++, q);
        }
        Vertex vertex = new Vertex();
        vertex.setVertices(pos);
        vertex.setNormals(nor);
        vertex.setUVs(uv);
        vertex.setTriangles(ind);
        return vertex;
    }

    private static Vertex createSphere(int segments, int rings) {
        int count = (segments + 1) * (rings + 1);
        NativeFloatBuffer pos = new NativeFloatBuffer(count * 3);
        NativeFloatBuffer nor = new NativeFloatBuffer(count * 3);
        NativeFloatBuffer uv = new NativeFloatBuffer(count * 2);
        NativeIntBuffer ind = new NativeIntBuffer(segments * rings * 6);
        int v = 0;
        for (int r = 0; r <= rings; r++) {
            double phi = Math.PI * r / rings;
            for (int s = 0; s <= segments; s++) {
                double theta = 2 * Math.PI * s / segments;
                float x = (float) (Math.sin(phi) * Math.cos(theta));
                float y = (float) Math.cos(phi);
                float z = (float) (Math.sin(phi) * Math.sin(theta));
                pos.setXYZ(v * 3, x, y, z);
                nor.setXYZ(v * 3, x, y, z);
                uv.setXY(v * 2, (float) s / segments, (float) r / rings);
                v++;
            }
        }
        int k = 0;
        for (int r = 0; r < rings; r++) {
            for (int s = 0; s < segments; s++) {
                int a = r * (segments + 1) + s;
                int b = a + segments + 1;
                ind.set(k++, a);
                ind.set(k++, b);
                ind.set(k++, a + 1);
                ind.set(k++, a + 1);
                ind.set(k++, b);
                ind.set(k++, b + 1);
            }
        }
        Vertex vertex = new Vertex();
        vertex.setVertices(pos);
        vertex.setNormals(nor);
        vertex.setUVs(uv);
        vertex.setTriangles(ind);
        return vertex;
    }
}
