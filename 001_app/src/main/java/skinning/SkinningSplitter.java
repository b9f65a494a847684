/*
 * Splits a skinned mesh whose joint count reaches the GPU joint limit into several sub-meshes,
 * each with its own Skeleton of bounded bone count. prepareSkinning and updateSkinning store
 * incoming joint matrices and call split when the mesh or joint count changed; updateSkinning then
 * gives each bone its matrix through assignMatrices. split fills one Skeleton at a time with
 * triangles whose bones still fit, via buildSplit and assignVertex, and bakes a remapped Vertex
 * for it. Results go into a static cache guarded by lock, so any instance with the same Vertex and
 * joint count copies them instead of rebuilding.
 */
package skinning;

import android.util.Log;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;
import app.geometry.Matrix4;
import app.refs.NamedVertexRef;
import app.render.scene.IndexedValues;
import app.scene2.ProgressReporter;
import app.script.ScriptBridge;
import math.MathUtil;
import render.gpu.GpuCaps;
import vertex.cache.MeshLoader;
import strings.StringUtils;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

public class SkinningSplitter {

    /**
     * Guards the static cache and staleEntries; split and removeStale hold it for their whole run.
     */
    public final static Object lock = new Object();
    /**
     * Built splits shared by all instances, matched by Vertex identity and joint count; only split
     * adds entries.
     */
    public static final List<CachedSplit> cache = new ArrayList<>();
    /**
     * Scratch list for removeStale, filled and emptied within one locked pass.
     */
    public static final List<CachedSplit> staleEntries = new ArrayList<>();

    /**
     * Source mesh read by buildSplit and the boneIndex methods; split sets it only on a cache
     * miss.
     */
    public Vertex vertex;
    /**
     * Mesh the current splits were made for; null means the next updateSkinning with a non-null
     * mesh splits again.
     */
    public Vertex lastVertex;
    /**
     * Joint count of the last split built on a cache miss; updateSkinning compares the incoming
     * count against it.
     */
    public int jointCount = 0;
    /**
     * One slot per joint id, written by storeMatrices at each entry's own index and read by
     * assignMatrices.
     */
    public IndexedValues[] matrices;
    public final List<Skeleton> splits = new ArrayList<>();

    /**
     * One flag per source triangle, set once a split claims it; null outside a running split.
     */
    public boolean[] assigned;
    /**
     * Per-split bone limit that assignVertex enforces; split derives it from the joint count and
     * GPU limit.
     */
    public int maxJoints;
    /**
     * Triangles claimed across all splits so far; divided by triangleCount it gives the reported
     * progress.
     */
    public int assignedCount;
    public int triangleCount;

    /**
     * tmpTriangle holds the triangle under test and tmpVector also carries remapped bone indices,
     * so both are overwritten on every iteration of buildSplit.
     */
    public final Vector3 tmpVector = new Vector3();
    public final Vector2 tmpUv = new Vector2();
    public final Triangle tmpTriangle = new Triangle();

    /**
     * Keeps only entries whose isValid() returns true. The others are collected first and removed
     * after the loop, so indices don't shift mid-iteration.
     */
    public static void removeStale() {
        // ScriptBridge.find is called only when ScriptBridge is enabled; otherwise null reaches
        // ScriptBridge.apply, which runs after the lock is released.
        final var profiler = ScriptBridge.isEnabled() ? ScriptBridge.find("Skinning update") : null;
        synchronized (lock) {
            for (int i = 0; i < cache.size(); i++) {
                final CachedSplit entry = cache.get(i);
                if (!entry.isValid()) {
                    staleEntries.add(entry);
                }
            }
            // removeAll matches by equals, which CachedSplit does not override, so each stale
            // entry is removed by identity.
            cache.removeAll(staleEntries);
            staleEntries.clear();
        }
        ScriptBridge.apply(profiler);
    }

    /**
     * The joint buffer stores three bone ids per vertex back to back, so vertex 5 reads slot 15
     * here and 16 and 17 in the next two methods; values are cast to int.
     */
    public final int boneIndex0(int vertice) {
        return (int) vertex.getJoints().get(vertice * 3);
    }

    public final int boneIndex1(int vertice) {
        return (int) vertex.getJoints().get(vertice * 3 + 1);
    }

    public final int boneIndex2(int vertice) {
        return (int) vertex.getJoints().get(vertice * 3 + 2);
    }

    /**
     * Lets loops walk the three bone slots; offsets outside 0 to 2 throw IllegalArgumentException.
     */
    public final int boneIndexAt(int vertice, int offset) {
        switch (offset) {
            case 0:
                return boneIndex0(vertice);
            case 1:
                return boneIndex1(vertice);
            case 2:
                return boneIndex2(vertice);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Fills one Skeleton greedily: every still unclaimed source triangle whose bones fit under
     * maxJoints is claimed, then a compact Vertex is built from only the claimed triangles'
     * vertices, with indices remapped to joint and bone positions. Throws SkinningException when
     * no triangle fits, which split reads as the signal to stop adding skeletons.
     */
    public final void buildSplit(
            int index,
            Skeleton skeleton,
            ProgressListener progressListener
    ) {
        Vertex subVertex = new Vertex();
        // The new mesh is attached up front, and clear drops any joint and triangle data left in
        // the skeleton.
        skeleton.mesh = subVertex;
        skeleton.clear();

        Triangle triangle = tmpTriangle;
        int triangleQuantity = vertex.getTriangleCount();
        for (int i = 0; i < triangleQuantity; i++) {
            // Triangles claimed by an earlier split are skipped.
            if (assigned[i]) continue;
            triangle.vertex0 = vertex.getTriangleIndexA(i);
            triangle.vertex1 = vertex.getTriangleIndexB(i);
            triangle.vertex2 = vertex.getTriangleIndexC(i);

            // If any vertex needs a new bone while the skeleton already holds maxJoints bones, the
            // triangle is left for a later split; bones added for its earlier vertices before the
            // limit was hit remain in the skeleton.
            boolean validSplit = true;
            try {
                assignVertex(triangle.vertex0, skeleton);
                assignVertex(triangle.vertex1, skeleton);
                assignVertex(triangle.vertex2, skeleton);
            } catch (JointLimitException exception) {
                validSplit = false;
            }

            if (!validSplit) continue;

            {
                // Checks that all nine bone ids of the triangle are now in the skeleton; a miss
                // throws RuntimeException, which split does not catch.
                int v = triangle.vertex0;
                for (int i1 = 0; i1 < 3; i1++) {
                    int boneId = boneIndexAt(v, i1);
                    if (!skeleton.hasBone(boneId)) {
                        throw new RuntimeException("Failed vertice " + v + " with bone " + boneId + " at offset " + i1);
                    }
                }
            }
            {
                int v = triangle.vertex1;
                for (int i1 = 0; i1 < 3; i1++) {
                    int boneId = boneIndexAt(v, i1);
                    if (!skeleton.hasBone(boneId)) {
                        throw new RuntimeException("Failed vertice " + v + " with bone " + boneId + " at offset " + i1);
                    }
                }
            }
            {
                int v = triangle.vertex2;
                for (int i1 = 0; i1 < 3; i1++) {
                    int boneId = boneIndexAt(v, i1);
                    if (!skeleton.hasBone(boneId)) {
                        throw new RuntimeException("Failed vertice " + v + " with bone " + boneId + " at offset " + i1);
                    }
                }
            }

            // The triangle is claimed only after all three vertices fit, so it belongs to exactly
            // one split.
            assigned[i] = true;
            assignedCount++;

            // A fresh Triangle is stored because tmpTriangle is overwritten on the next iteration.
            Triangle skeletonTriangle = new Triangle();
            skeletonTriangle.index = i;
            skeletonTriangle.vertex0 = triangle.vertex0;
            skeletonTriangle.vertex1 = triangle.vertex1;
            skeletonTriangle.vertex2 = triangle.vertex2;
            skeleton.triangles.add(skeletonTriangle);
            // Joints are keyed by source vertex index and numbered in first-seen order: triangle
            // (40, 7, 91) gives joints 0, 1, 2, and a later (7, 91, 12) adds only 12 as joint 3.
            skeleton.addJoint(skeletonTriangle.vertex0);
            skeleton.addJoint(skeletonTriangle.vertex1);
            skeleton.addJoint(skeletonTriangle.vertex2);

            if (progressListener != null) {
                // Progress counts triangles over the whole mesh, not this split: 150 of 600
                // claimed reports 0.25 however many splits have been built.
                final float progressPerSkeleton = assignedCount / (float) this.triangleCount;
                progressListener.onProgress(progressPerSkeleton);
            }
        }

        // Empty means no unclaimed triangle fits in this fresh skeleton, or none are left.
        if (skeleton.triangles.isEmpty()) {
            throw new SkinningException("Failed");
        }

        // Per-vertex buffers hold one entry per joint, that is, per distinct source vertex used.
        Vector3Seq newPositions = new Vector3Seq(skeleton.getJointCount());
        Vector3Seq newNormals = new Vector3Seq(skeleton.getJointCount());
        Vector3Seq newJoints = new Vector3Seq(skeleton.getJointCount());
        Vector3Seq newWeights = new Vector3Seq(skeleton.getJointCount());
        Vector3Seq newTangents = new Vector3Seq(skeleton.getJointCount());
        Vector2Seq newUv = new Vector2Seq(skeleton.getJointCount());
        IndexTriangles newTriangles = new IndexTriangles(skeleton.triangles.size());

        // Rewrites each triangle from source vertex indices to joint indices; every vertex was
        // added by addJoint above, so getJointById finds it.
        for (int i = 0; i < skeleton.triangles.size(); i++) {
            Triangle splitTriangle = skeleton.triangles.get(i);
            Joint joint0 = skeleton.getJointById(splitTriangle.vertex0);
            Joint joint1 = skeleton.getJointById(splitTriangle.vertex1);
            Joint joint2 = skeleton.getJointById(splitTriangle.vertex2);
            newTriangles.setTriangle(i, joint0.index, joint1.index, joint2.index);
        }

        // Joint i becomes output vertex i, so its attributes are copied from source vertex
        // joint.id.
        for (int i = 0; i < skeleton.getJointCount(); i++) {
            Joint joint = skeleton.getJoint(i);
            int v = joint.id;
            newPositions.setVector(i, vertex.getVertex(v, tmpVector));
            newNormals.setVector(i, vertex.getNormal(v, tmpVector));
            // A source lacking tangents or UVs throws IndexOutOfBoundsException here; that slot is
            // skipped and copying continues.
            try {
                newTangents.setVector(i, vertex.getTangent(v, tmpVector));
            } catch (IndexOutOfBoundsException ignored) {
                // Sem tangentes
            }
            try {
                newUv.setVector(i, vertex.getUv(v, tmpUv));
            } catch (IndexOutOfBoundsException ignored) {
                // Sem UV
            }

            newWeights.setVector(i, vertex.getWeights(v, tmpVector));

            // The source bone ids are remapped to this skeleton's bone.index, which matches the
            // order of skeleton.bones that assignMatrices fills.
            int boneIndex0 = boneIndex0(v);
            int boneIndex1 = boneIndex1(v);
            int boneIndex2 = boneIndex2(v);

            Bone bone0 = skeleton.findBone(boneIndex0);
            Bone bone1 = skeleton.findBone(boneIndex1);
            Bone bone2 = skeleton.findBone(boneIndex2);

            // Example: source bones (12, 3, 30) held at skeleton indices 0, 4 and 1 are written as
            // (0, 4, 1).
            tmpVector.setX(bone0.getIndex());
            tmpVector.setY(bone1.getIndex());
            tmpVector.setZ(bone2.getIndex());
            newJoints.setVector(i, tmpVector);
        }

        subVertex.setVertices(newPositions);
        subVertex.setTangents(newTangents.getBuffer());
        subVertex.setJoints(newJoints.getBuffer());
        subVertex.setWeights(newWeights.getBuffer());
        subVertex.setNormals(newNormals.getBuffer());
        subVertex.setTexCoords(newUv);
        subVertex.setTriangles(newTriangles);

        // The finished mesh is applied, then cached in MeshLoader under a freshly generated GUID.
        subVertex.apply();

        MeshLoader.cache(StringUtils.generateGuid(), subVertex);

        // Triangles and joints are dropped once baked into the mesh; the bones stay, since
        // assignMatrices and the joint buffer rely on their order.
        skeleton.clear();
    }

    /**
     * Adds any of the vertex's three bone ids missing from the skeleton, failing with
     * JointLimitException once the skeleton holds maxJoints bones; ids already present add
     * nothing, so with maxJoints 34 and 34 bones held, a vertex using only known bones still
     * passes. Negative ids throw RuntimeException.
     */
    public final void assignVertex(int vertice, Skeleton skeleton) throws JointLimitException {
        for (int i = 0; i < 3; i++) {
            int boneId = boneIndexAt(vertice, i);
            if (boneId < 0)
                throw new RuntimeException("Vertice " + vertice + " bone " + boneId + " offset " + i);
            if (!skeleton.hasBone(boneId)) {
                if (skeleton.getBoneCount() >= maxJoints) throw new JointLimitException();
                Bone bone = new Bone();
                bone.id = boneId;
                skeleton.addBone(bone);
                if (!skeleton.hasBone(boneId)) {
                    throw new RuntimeException("Failed to write");
                }
            }
        }
    }

    public boolean hasSplits() {
        return !splits.isEmpty();
    }

    public final boolean hasUnassigned() {
        // assigned is null outside a running split, so the result is false then.
        if (assigned == null) return false;
        for (int i = 0; i < assigned.length; i++) {
            if (!assigned[i]) return true;
        }
        return false;
    }

    public void prepareSkinning(
            GameObject gameObject,
            IndexedValues[] orderedMatrices,
            Vertex vertice,
            int jointQuantity,
            ProgressReporter reporter
    ) {
        reporter.setStatus("(" + gameObject.getName() + "),(SkinnedModelRenderer),(Preparing bones)");
        reporter.setProgress(0);

        // Splitting happens only when a mesh and matrices are given and the joint count reaches
        // the GPU limit; equal counts still split, into ceil(40 / 40) = 1 split of up to 40 bones.
        // Below the limit any old splits are cleared.
        if (vertice != null) {
            if (orderedMatrices != null) {
                // Local limit from GpuCaps; the maxJoints field is set later inside split to the
                // per-split share.
                int maxJoints = GpuCaps.getMaxJoints();
                if (jointQuantity >= maxJoints) {
                    try {
                        storeMatrices(orderedMatrices, jointQuantity);
                        ProgressListener progressListener = (percentage) -> reporter.setProgress(percentage);
                        split(vertice, jointQuantity, maxJoints, progressListener);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        this.vertex = null;
                        this.lastVertex = null;
                    }
                } else {
                    this.splits.clear();
                }
            }
        }

        reporter.setProgress(1);
        reporter.finish();
    }

    /**
     * Per-update path: matrices are stored on every call, a split runs only when the mesh instance
     * differs from lastVertex or the joint count changed, and each bone then takes its matrix
     * through assignMatrices. Below the GPU limit the splits are emptied instead.
     */
    public void updateSkinning(IndexedValues[] orderedMatrices, Vertex vertice, int jointQuantity) {
        int maxJoints = GpuCaps.getMaxJoints();
        if (jointQuantity >= maxJoints) {
            storeMatrices(orderedMatrices, jointQuantity);
            // A new joint count invalidates the current splits; storeMatrices also nulls
            // lastVertex when the array length changes.
            if (this.jointCount != jointQuantity) {
                this.lastVertex = null;
            }
            if (this.lastVertex != vertice && vertice != null) {
                try {
                    split(vertice, jointQuantity, maxJoints, null);
                } catch (Exception exception) {
                    // Clearing lastVertex retries the split on the next call; assignMatrices still
                    // runs on whatever splits remain.
                    exception.printStackTrace();
                    this.vertex = null;
                    this.lastVertex = null;
                }
            }
            assignMatrices(jointQuantity);
        } else {
            splits.clear();
        }
    }

    /**
     * Runs entirely under the static lock, so instances splitting at once wait on each other and
     * on removeStale.
     */
    public final void split(Vertex vertice, int jointQuantity, int maxJoints, ProgressListener progressListener) {
        synchronized (lock) {
            // A cache hit needs isValid() true, the same Vertex instance and the same joint count.
            // The skeletons are copied so that each instance writes its own bone matrices.
            for (int i = 0; i < cache.size(); i++) {
                final CachedSplit entry = cache.get(i);
                if (!entry.isValid()) continue;
                if (!entry.matches(vertice)) continue;
                if (entry.jointCount != jointQuantity) continue;
                // A hit replaces splits with copies and leaves vertex and jointCount unchanged; no
                // per-triangle state is needed.
                splits.clear();
                for (int index = 0; index < entry.splits.size(); index++) {
                    Skeleton skeleton = entry.splits.get(index);
                    if (skeleton == null) continue;
                    Skeleton copy = skeleton.copy();
                    splits.add(copy);
                }
                this.assigned = null;
                this.lastVertex = entry.getVertex();
                this.assignedCount = 0;
                this.triangleCount = 0;
                return;
            }

            // On a miss, per-mesh state is reset before any skeleton is built.
            this.vertex = vertice;
            this.jointCount = jointQuantity;
            this.assigned = new boolean[vertice.getTriangleCount()];
            this.triangleCount = vertice.getTriangleCount();
            this.assignedCount = 0;
            this.splits.clear();

            // Example: 100 joints with a GPU limit of 40 give ceil(2.5) = 3 planned splits and a
            // per-split limit of ceil(100 / 3) = 34 bones, spreading bones evenly instead of
            // filling the first split to 40.
            int newSplitQuantity = (int) MathUtil.ceil((float) jointQuantity / maxJoints);
            int separateJointQuantity = (int) MathUtil.ceil((float) jointQuantity / newSplitQuantity);
            this.maxJoints = separateJointQuantity;
            {
                // Builds up to newSplitQuantity skeletons; one that comes out empty is removed and
                // planning stops, as when earlier splits already claimed every triangle.
                for (int i = 0; i < newSplitQuantity; i++) {
                    Skeleton skeleton = new Skeleton();
                    splits.add(skeleton);
                    try {
                        buildSplit(i, skeleton, progressListener);
                    } catch (SkinningException skinningException) {
                        splits.remove(skeleton);
                        break;
                    }
                }
            }
            // Triangles whose bones straddle several splits can stay unclaimed after the planned
            // count, so more skeletons are built until all are claimed or one claims nothing,
            // which stops the loop with triangles left over.
            while (hasUnassigned()) {
                Skeleton skeleton = new Skeleton();
                splits.add(skeleton);
                try {
                    buildSplit(splits.size() - 1, skeleton, progressListener);
                } catch (SkinningException skinningException) {
                    splits.remove(skeleton);
                    break;
                }
            }
            assigned = null; // not longer needed
            lastVertex = vertice;
            // The entry holds the same Skeleton objects this instance keeps in splits; later hits
            // copy them, including the bone matrices they hold at that moment.
            cache.add(new CachedSplit(vertice, splits, jointQuantity));
        }

    }

    /**
     * Entries are placed by their own index, not their array position: an entry at position 0 with
     * index 7 fills slot 7. Null entries and negative indices leave the slot as it was; an index
     * at or above jointQuantity throws ArrayIndexOutOfBoundsException.
     */
    public final void storeMatrices(IndexedValues[] newMatrices, int jointQuantity) {
        // A length change drops all stored matrices and forces a re-split by clearing lastVertex.
        if (this.matrices == null || this.matrices.length != jointQuantity) {
            this.matrices = new IndexedValues[jointQuantity];
            this.lastVertex = null;
        }

        for (int i = 0; i < newMatrices.length; i++) {
            final var values = newMatrices[i];

            if (values == null) {
                continue;
                // Keep old value
            }

            int index = values.index;
            if (index < 0) {
                continue;
                // Keep old value
            }

            this.matrices[index] = values; // Register value
        }
    }

    /**
     * Points every bone of every split at the stored matrix for its source id, assigning the
     * values array rather than copying it. A missing entry gives identity, and an id past the
     * array gives identity plus an error log. storeMatrices must have run first, as updateSkinning
     * ensures.
     */
    public final void assignMatrices(int jointQuantity) {
        for (int i = 0; i < splits.size(); i++) {
            Skeleton skeleton = splits.get(i);
            for (int j = 0; j < skeleton.getBoneCount(); j++) {
                Bone bone = skeleton.getBone(j);

                if(bone.id < matrices.length) {
                    final var values = this.matrices[bone.id];

                    if(values != null) {
                        bone.matrix = this.matrices[bone.id].values;
                    } else {
                        bone.matrix = Matrix4.identity();
                    }
                }else {
                    bone.matrix = Matrix4.identity();
                    Log.e("SkinningSplitter", "Invalid bone index, bigger than array at SkinningSplitter (id:" + bone.id + " , jointQuantity:" + jointQuantity + ", orderedMatrices.length:" + matrices.length+ ")");
                }
            }
        }
    }

    public Skeleton getSplit(int index) {
        return this.splits.get(index);
    }

    public int getSplitCount() {
        return this.splits.size();
    }

    /**
     * Receives the fraction, 0 to 1, of source triangles claimed so far across all splits.
     */
    public interface ProgressListener {
        void onProgress(float percentage);
    }

    /**
     * Cache entry tying a split result to one Vertex instance by identity and to its joint count;
     * it counts as valid while the NamedVertexRef reports alive.
     */
    public static class CachedSplit {
        public final NamedVertexRef source;
        public final List<Skeleton> splits = new ArrayList<>();
        public final int jointCount;

        public CachedSplit(Vertex vertex, List<Skeleton> orderedSplits, int jointCount) {
            this.source = new NamedVertexRef(vertex, "");
            this.jointCount = jointCount;
            this.splits.clear();
            this.splits.addAll(orderedSplits);
        }

        public boolean matches(Vertex vertex) {
            // Reference comparison, so an equal but separate Vertex does not match.
            return this.source.getVertex() == vertex;
        }

        public Vertex getVertex() {
            return source.getVertex();
        }

        public boolean isValid() {
            return source.isAlive();
        }
    }
}
