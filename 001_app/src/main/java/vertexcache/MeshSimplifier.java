package vertexcache;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

/**
 * Reduces a mesh by quadric-error edge collapse: each vertex carries the sum of the plane
 * quadrics of its triangles, and the edges whose collapse costs least are collapsed first, into
 * the point of least error, until the triangle count reaches the target. Collapses that would
 * flip a triangle are refused, and border edges stay in place. The error threshold grows each
 * pass as 1e-9 * (pass + 3) ^ aggressiveness, so a higher aggressiveness reaches the target in
 * fewer passes with less care.
 */
public class MeshSimplifier {

    private static final int MAX_PASSES = 100;

    /**
     * A new mesh with about quality (0..1) of the triangles of source; the other vertex
     * attributes follow the vertex kept by each collapse. Its filePath is the source's with the
     * quality appended, so LOD meshes of one file cache under distinct keys.
     */
    public static Vertex simplify(Vertex source, float quality, float aggressiveness) {
        return simplify(source, quality, aggressiveness, Float.MAX_VALUE);
    }

    /**
     * As simplify, refusing the collapses that would make a triangle larger than maxArea.
     */
    public static Vertex simplify(Vertex source, float quality, float aggressiveness, float maxArea) {
        MeshSimplifier s = new MeshSimplifier(source, maxArea);
        int target = Math.max(0, (int) (s.triCount * Math.max(0f, Math.min(1f, quality))));
        s.run(target, aggressiveness);
        Vertex out = s.build(source);
        out.filePath = (source.filePath != null ? source.filePath : "mesh") + "#lod" + Math.round(quality * 100f);
        out.name = source.name;
        out.apply();
        return out;
    }

    // Vertices
    private final int vertexCount;
    private final double[] px, py, pz;
    private final double[][] q;
    private final int[] tstart, tcount;
    private final boolean[] border;

    // Triangles
    private int triCount;
    private int[][] tv;
    private double[][] terr;
    private double[][] tn;
    private boolean[] tdeleted, tdirty;

    // Vertex-to-triangle references: triangle id and corner.
    private int[] refTid = new int[0], refCorner = new int[0];
    private int refCount;

    private final double maxArea;

    private MeshSimplifier(Vertex source, double maxArea) {
        this.maxArea = maxArea;
        NativeFloatBuffer pos = source.getVertices();
        NativeIntBuffer ind = source.getTriangles();
        vertexCount = source.getVertexCount();
        px = new double[vertexCount];
        py = new double[vertexCount];
        pz = new double[vertexCount];
        q = new double[vertexCount][10];
        tstart = new int[vertexCount];
        tcount = new int[vertexCount];
        border = new boolean[vertexCount];
        for (int i = 0; i < vertexCount; i++) {
            px[i] = pos.get(i * 3);
            py[i] = pos.get(i * 3 + 1);
            pz[i] = pos.get(i * 3 + 2);
        }
        int tris = ind == null ? 0 : ind.size() / 3;
        int[][] v = new int[tris][];
        int n = 0;
        for (int t = 0; t < tris; t++) {
            int a = ind.get(t * 3), b = ind.get(t * 3 + 1), c = ind.get(t * 3 + 2);
            // Triangles pointing outside the positions can't be simplified and are dropped.
            if (a < 0 || b < 0 || c < 0 || a >= vertexCount || b >= vertexCount || c >= vertexCount) continue;
            v[n++] = new int[]{a, b, c};
        }
        triCount = n;
        tv = new int[n][];
        System.arraycopy(v, 0, tv, 0, n);
        terr = new double[n][4];
        tn = new double[n][3];
        tdeleted = new boolean[n];
        tdirty = new boolean[n];
    }

    private void run(int target, float aggressiveness) {
        int deleted = 0;
        for (int pass = 0; pass < MAX_PASSES; pass++) {
            if (triCount - deleted <= target) break;
            if (pass % 5 == 0) {
                updateMesh(pass);
                deleted = 0;
            }
            for (int i = 0; i < triCount; i++) tdirty[i] = false;
            double threshold = 1e-9 * Math.pow(pass + 3, aggressiveness);

            for (int i = 0; i < triCount; i++) {
                if (terr[i][3] > threshold || tdeleted[i] || tdirty[i]) continue;
                for (int j = 0; j < 3; j++) {
                    if (terr[i][j] >= threshold) continue;
                    int i0 = tv[i][j];
                    int i1 = tv[i][(j + 1) % 3];
                    if (border[i0] != border[i1]) continue;

                    double[] p = new double[3];
                    collapseError(i0, i1, p);
                    boolean[] deleted0 = new boolean[tcount[i0]];
                    boolean[] deleted1 = new boolean[tcount[i1]];
                    if (flipped(p, i1, i0, deleted0)) continue;
                    if (flipped(p, i0, i1, deleted1)) continue;

                    px[i0] = p[0];
                    py[i0] = p[1];
                    pz[i0] = p[2];
                    for (int k = 0; k < 10; k++) q[i0][k] += q[i1][k];

                    int start = refCount;
                    deleted += updateTriangles(i0, i0, deleted0);
                    deleted += updateTriangles(i0, i1, deleted1);
                    int count = refCount - start;
                    if (count <= tcount[i0]) {
                        // Fits in the old slot: move the new references back and reuse it.
                        System.arraycopy(refTid, start, refTid, tstart[i0], count);
                        System.arraycopy(refCorner, start, refCorner, tstart[i0], count);
                        refCount = start;
                    } else {
                        tstart[i0] = start;
                    }
                    tcount[i0] = count;
                    break;
                }
                if (triCount - deleted <= target) break;
            }
        }
        compactTriangles();
    }

    /**
     * Whether moving vertex i0 (joined with i1) to p flips or degenerates one of its triangles, or
     * makes one larger than maxArea; marks in deleted the triangles that contain both and so
     * vanish.
     */
    private boolean flipped(double[] p, int i1, int i0, boolean[] deleted) {
        for (int k = 0; k < tcount[i0]; k++) {
            int t = refTid[tstart[i0] + k];
            if (tdeleted[t]) continue;
            int s = refCorner[tstart[i0] + k];
            int id1 = tv[t][(s + 1) % 3];
            int id2 = tv[t][(s + 2) % 3];
            if (id1 == i1 || id2 == i1) {
                deleted[k] = true;
                continue;
            }
            double[] e1 = {px[id1] - p[0], py[id1] - p[1], pz[id1] - p[2]};
            double[] e2 = {px[id2] - p[0], py[id2] - p[1], pz[id2] - p[2]};
            double cx = e1[1] * e2[2] - e1[2] * e2[1], cy = e1[2] * e2[0] - e1[0] * e2[2], cz = e1[0] * e2[1] - e1[1] * e2[0];
            if (Math.sqrt(cx * cx + cy * cy + cz * cz) / 2 > maxArea) return true;
            double[] d1 = normalize(e1[0], e1[1], e1[2]);
            double[] d2 = normalize(e2[0], e2[1], e2[2]);
            if (Math.abs(d1[0] * d2[0] + d1[1] * d2[1] + d1[2] * d2[2]) > 0.999) return true;
            double[] n = normalize(d1[1] * d2[2] - d1[2] * d2[1], d1[2] * d2[0] - d1[0] * d2[2], d1[0] * d2[1] - d1[1] * d2[0]);
            deleted[k] = false;
            if (n[0] * tn[t][0] + n[1] * tn[t][1] + n[2] * tn[t][2] < 0.2) return true;
        }
        return false;
    }

    /**
     * Points the triangles of v at i0 (or deletes those marked), refreshes their edge errors and
     * appends their references; returns how many were deleted.
     */
    private int updateTriangles(int i0, int v, boolean[] deleted) {
        int removed = 0;
        double[] p = new double[3];
        for (int k = 0; k < tcount[v]; k++) {
            int t = refTid[tstart[v] + k];
            int corner = refCorner[tstart[v] + k];
            if (tdeleted[t]) continue;
            if (deleted[k]) {
                tdeleted[t] = true;
                removed++;
                continue;
            }
            tv[t][corner] = i0;
            tdirty[t] = true;
            terr[t][0] = collapseError(tv[t][0], tv[t][1], p);
            terr[t][1] = collapseError(tv[t][1], tv[t][2], p);
            terr[t][2] = collapseError(tv[t][2], tv[t][0], p);
            terr[t][3] = Math.min(terr[t][0], Math.min(terr[t][1], terr[t][2]));
            addRef(t, corner);
        }
        return removed;
    }

    private void addRef(int tid, int corner) {
        if (refCount == refTid.length) {
            int size = Math.max(16, refTid.length * 2);
            int[] a = new int[size], b = new int[size];
            System.arraycopy(refTid, 0, a, 0, refCount);
            System.arraycopy(refCorner, 0, b, 0, refCount);
            refTid = a;
            refCorner = b;
        }
        refTid[refCount] = tid;
        refCorner[refCount] = corner;
        refCount++;
    }

    /**
     * Drops deleted triangles; on the first pass also builds the quadrics, edge errors and
     * border flags; then rebuilds the references.
     */
    private void updateMesh(int pass) {
        if (pass > 0) compactTriangles();

        if (pass == 0) {
            for (int i = 0; i < vertexCount; i++) q[i] = new double[10];
            for (int t = 0; t < triCount; t++) {
                int a = tv[t][0], b = tv[t][1], c = tv[t][2];
                double[] n = normalize(
                        (py[b] - py[a]) * (pz[c] - pz[a]) - (pz[b] - pz[a]) * (py[c] - py[a]),
                        (pz[b] - pz[a]) * (px[c] - px[a]) - (px[b] - px[a]) * (pz[c] - pz[a]),
                        (px[b] - px[a]) * (py[c] - py[a]) - (py[b] - py[a]) * (px[c] - px[a]));
                tn[t] = n;
                double d = -(n[0] * px[a] + n[1] * py[a] + n[2] * pz[a]);
                double[] plane = {n[0] * n[0], n[0] * n[1], n[0] * n[2], n[0] * d,
                        n[1] * n[1], n[1] * n[2], n[1] * d, n[2] * n[2], n[2] * d, d * d};
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 10; k++) q[tv[t][j]][k] += plane[k];
                }
            }
            double[] p = new double[3];
            for (int t = 0; t < triCount; t++) {
                for (int j = 0; j < 3; j++) terr[t][j] = collapseError(tv[t][j], tv[t][(j + 1) % 3], p);
                terr[t][3] = Math.min(terr[t][0], Math.min(terr[t][1], terr[t][2]));
            }
        }

        // References, grouped per vertex.
        for (int i = 0; i < vertexCount; i++) tcount[i] = 0;
        for (int t = 0; t < triCount; t++) {
            for (int j = 0; j < 3; j++) tcount[tv[t][j]]++;
        }
        int start = 0;
        for (int i = 0; i < vertexCount; i++) {
            tstart[i] = start;
            start += tcount[i];
            tcount[i] = 0;
        }
        refTid = new int[Math.max(16, start)];
        refCorner = new int[refTid.length];
        refCount = start;
        for (int t = 0; t < triCount; t++) {
            for (int j = 0; j < 3; j++) {
                int v = tv[t][j];
                refTid[tstart[v] + tcount[v]] = t;
                refCorner[tstart[v] + tcount[v]] = j;
                tcount[v]++;
            }
        }

        // A vertex is on the border when one of its edges belongs to a single triangle.
        if (pass == 0) {
            for (int i = 0; i < vertexCount; i++) {
                int[] ids = new int[tcount[i] * 3];
                int[] counts = new int[ids.length];
                int n = 0;
                for (int k = 0; k < tcount[i]; k++) {
                    int t = refTid[tstart[i] + k];
                    for (int j = 0; j < 3; j++) {
                        int id = tv[t][j];
                        int m = 0;
                        while (m < n && ids[m] != id) m++;
                        if (m == n) {
                            ids[n] = id;
                            counts[n] = 1;
                            n++;
                        } else {
                            counts[m]++;
                        }
                    }
                }
                for (int m = 0; m < n; m++) {
                    if (counts[m] == 1) border[ids[m]] = true;
                }
            }
        }
    }

    private void compactTriangles() {
        int n = 0;
        for (int t = 0; t < triCount; t++) {
            if (tdeleted[t]) continue;
            tv[n] = tv[t];
            terr[n] = terr[t];
            tn[n] = tn[t];
            tdeleted[n] = false;
            tdirty[n] = tdirty[t];
            n++;
        }
        triCount = n;
    }

    /**
     * Error of collapsing edge v1-v2, with the chosen position written to p: the quadric's
     * minimum when it is solvable and the edge is not on the border, else the best of the two
     * ends and the midpoint.
     */
    private double collapseError(int v1, int v2, double[] p) {
        double[] m = new double[10];
        for (int k = 0; k < 10; k++) m[k] = q[v1][k] + q[v2][k];
        boolean onBorder = border[v1] && border[v2];
        double det = det(m, 0, 1, 2, 1, 4, 5, 2, 5, 7);
        if (det != 0 && !onBorder) {
            p[0] = -1 / det * det(m, 1, 2, 3, 4, 5, 6, 5, 7, 8);
            p[1] = 1 / det * det(m, 0, 2, 3, 1, 5, 6, 2, 7, 8);
            p[2] = -1 / det * det(m, 0, 1, 3, 1, 4, 6, 2, 5, 8);
            return vertexError(m, p[0], p[1], p[2]);
        }
        double mx = (px[v1] + px[v2]) / 2, my = (py[v1] + py[v2]) / 2, mz = (pz[v1] + pz[v2]) / 2;
        double e1 = vertexError(m, px[v1], py[v1], pz[v1]);
        double e2 = vertexError(m, px[v2], py[v2], pz[v2]);
        double e3 = vertexError(m, mx, my, mz);
        double error = Math.min(e1, Math.min(e2, e3));
        if (error == e1) {
            p[0] = px[v1];
            p[1] = py[v1];
            p[2] = pz[v1];
        } else if (error == e2) {
            p[0] = px[v2];
            p[1] = py[v2];
            p[2] = pz[v2];
        } else {
            p[0] = mx;
            p[1] = my;
            p[2] = mz;
        }
        return error;
    }

    private static double det(double[] m, int a11, int a12, int a13, int a21, int a22, int a23, int a31, int a32, int a33) {
        return m[a11] * m[a22] * m[a33] + m[a13] * m[a21] * m[a32] + m[a12] * m[a23] * m[a31]
                - m[a13] * m[a22] * m[a31] - m[a11] * m[a23] * m[a32] - m[a12] * m[a21] * m[a33];
    }

    private static double vertexError(double[] m, double x, double y, double z) {
        return m[0] * x * x + 2 * m[1] * x * y + 2 * m[2] * x * z + 2 * m[3] * x + m[4] * y * y
                + 2 * m[5] * y * z + 2 * m[6] * y + m[7] * z * z + 2 * m[8] * z + m[9];
    }

    private static double[] normalize(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return new double[]{0, 0, 0};
        return new double[]{x / len, y / len, z / len};
    }

    /**
     * The remaining triangles over the vertices they still use, renumbered in order.
     */
    private Vertex build(Vertex source) {
        int[] remap = new int[vertexCount];
        java.util.Arrays.fill(remap, -1);
        int used = 0;
        for (int t = 0; t < triCount; t++) {
            for (int j = 0; j < 3; j++) {
                int v = tv[t][j];
                if (remap[v] < 0) remap[v] = used++;
            }
        }
        int[] kept = new int[used];
        for (int i = 0; i < vertexCount; i++) {
            if (remap[i] >= 0) kept[remap[i]] = i;
        }

        Vertex out = new Vertex();
        NativeFloatBuffer pos = new NativeFloatBuffer(used * 3);
        for (int i = 0; i < used; i++) {
            int v = kept[i];
            pos.setXYZ(i * 3, (float) px[v], (float) py[v], (float) pz[v]);
        }
        out.setVertices(pos);
        NativeIntBuffer ind = new NativeIntBuffer(triCount * 3);
        for (int t = 0; t < triCount; t++) {
            for (int j = 0; j < 3; j++) ind.set(t * 3 + j, remap[tv[t][j]]);
        }
        out.setTriangles(ind);
        out.setNormals(pick(source.getNormals(), kept));
        out.setUVs(pick(source.getUVs(), kept));
        out.setTangents(pick(source.getTangents(), kept));
        out.setBitangents(pick(source.getBitangents(), kept));
        out.setColors(pick(source.getColors(), kept));
        out.setWeights(pick(source.getWeights(), kept));
        out.setJoints(pick(source.getJoints(), kept));
        return out;
    }

    /**
     * The per-vertex entries of the kept vertices; null when the source has none or its length
     * is not a whole number of entries per vertex.
     */
    private NativeFloatBuffer pick(NativeFloatBuffer src, int[] kept) {
        if (src == null || vertexCount == 0 || src.size() % vertexCount != 0) return null;
        int stride = src.size() / vertexCount;
        NativeFloatBuffer out = new NativeFloatBuffer(kept.length * stride);
        for (int i = 0; i < kept.length; i++) {
            for (int k = 0; k < stride; k++) {
                out.set(i * stride + k, src.get(kept[i] * stride + k));
            }
        }
        return out;
    }
}
