/*
 * Casts a ray against the meshes of the active voxel chunks on a background task and reports the
 * closest hit to a listener. findNearestChunkAsync snapshots the registry and tests the chunks in
 * parallel through pickChunkIntersection. It gathers their hits into one SearchState and then
 * reduces them to the hit with the smallest distance. pickChunkIntersection drops chunks whose
 * horizontal corners are all too far from the ray origin, then asks the chunk's vertex to raycast
 * in the chunk's transform. The nearest hit, or null, reaches the listener through the task's
 * onEngine callback.
 */
package app.voxel2;

import task.BackgroundTask;
import app.voxel.VoxelChunkRegistry;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import raycast.RayQuery;
import raycast.VoxelHit;

public class NearestChunkFinder {
    /**
     * Shared by every parallel worker of one search; results is a plain ArrayList, so workers add
     * to it only while holding its monitor.
     */
    public static class SearchState {
        public RayQuery query;
        public final List<VoxelHit> results = new ArrayList<VoxelHit>();

    }

    /**
     * Gives each thread its own reusable vector, so parallel workers can overwrite theirs in
     * pickChunkIntersection without allocating and without racing each other.
     */
    public static final ThreadLocal<Vector3> SCRATCH_VECTOR =
            new ThreadLocal<Vector3>() {
                @Override
                public Vector3 initialValue() {
                    return new Vector3();
                }
            };

    public static void findNearestChunkAsync(final Vector3 linePosition, final Vector3 lineDirection, final float searchLength, final ResultListener listener) {
        new BackgroundTask(new BackgroundTask.TaskCallbacks() {
            @Override
            public Object onBackground(final Object data) {
                final SearchState state = new SearchState();
                state.query = new RayQuery(linePosition, lineDirection, searchLength);
                state.results.clear();

                // A snapshot of the active chunks, so chunks registered or removed during the
                // search neither shift nor join it.
                final List<VoxelChunk> chunks = new ArrayList<>(VoxelChunkRegistry.activeChunks);
                final int chunkCount = chunks.size();
                // Set when a worker throws an Error, after which workers that have not yet begun
                // return at once; an Exception only skips that one chunk.
                final AtomicBoolean stopped = new AtomicBoolean(false);

                IntStream.range(0, chunkCount).parallel().forEach(index -> {
                    try {
                        if (stopped.get()) return;

                        final VoxelChunk chunk = chunks.get(index);
                        if (chunk == null || !chunk.isReady()) return;

                        final Vertex vertex = chunk.vertex;
                        if (vertex == null) return;

                        final VoxelHit hit = pickChunkIntersection(state, chunk, vertex);
                        if (hit != null) {
                            synchronized (state.results) {
                                state.results.add(hit);
                            }
                        }

                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    } catch (final Error error) {
                        error.printStackTrace();
                        stopped.set(true);
                    }
                });

                // The parallel forEach has returned by this point, so results is read here without
                // the lock.
                if (state.results.isEmpty()) return null;

                VoxelHit nearest = state.results.get(0);
                for (int i = 1; i < state.results.size(); i++) {
                    final VoxelHit candidate = state.results.get(i);
                    // With <= a later hit of equal distance replaces the current one, so distances
                    // 5, 3, 3 select the third entry; list order follows completion, not chunk
                    // index.
                    if (candidate.getDistance() <= nearest.getDistance()) {
                        nearest = candidate;
                    }
                }

                return nearest;
            }

            @Override
            public void onEngine(final Object data) {
                // The listener is called in both cases, with null when no chunk was hit.
                if(data != null){
                    final VoxelHit hit = (VoxelHit) data;
                    listener.onResult(hit);
                }else {
                    listener.onResult(null);
                }
            }
        });
    }

    public static VoxelHit pickChunkIntersection(final SearchState state, final VoxelChunk chunk, final Vertex vertex) {

        // Only X and Z of the origin are compared below; Y is zeroed so the scratch vector holds
        // the origin projected onto the ground plane.
        final Vector3 localPosition = SCRATCH_VECTOR.get();
        localPosition.set(state.query.getLine().getOrigin());
        localPosition.setY(0);

        // With a query length of 10 and a chunk width of 16, a chunk is kept if any corner lies
        // within 26 units (squared 676) of the origin in X and Z.
        final float searchRadius = state.query.getLength() + chunk.getWidth();
        final float searchRadiusSquare = searchRadius * searchRadius;

        // The chunk is skipped only when all four of its corners lie outside the search radius
        boolean outOfRange = Vector2.lengthSquared(chunk.gameObject.transform.getPositionX() - localPosition.getX(), chunk.gameObject.transform.getPositionZ() - localPosition.getZ()) >= searchRadiusSquare;

        if (outOfRange)
            outOfRange = Vector2.lengthSquared(chunk.gameObject.transform.getPositionX() + chunk.getWidth() - localPosition.getX(), chunk.gameObject.transform.getPositionZ() - localPosition.getZ()) >= searchRadiusSquare;

        if (outOfRange)
            outOfRange = Vector2.lengthSquared(chunk.gameObject.transform.getPositionX() - localPosition.getX(), chunk.gameObject.transform.getPositionZ() + chunk.getWidth() - localPosition.getZ()) >= searchRadiusSquare;

        if (outOfRange)
            outOfRange = Vector2.lengthSquared(chunk.gameObject.transform.getPositionX() + chunk.getWidth() - localPosition.getX(), chunk.gameObject.transform.getPositionZ() + chunk.getWidth() - localPosition.getZ()) >= searchRadiusSquare;

        if (outOfRange) return null;
        // A mesh with no vertex or triangle data cannot be intersected, so it counts as a miss.
        if (vertex.getVertices() == null || vertex.getTriangles() == null)
            return null;
        try {
            // A NullPointerException raised during the raycast is treated as a miss and is not
            // logged.
            final VoxelHit hit = vertex.raycast(chunk.gameObject.transform, state.query, JAVARuntime.Vertex.RayMode.ClosestPoint);
            if (hit == null) return null;

            // Tags the hit with the chunk's game object, so the listener can tell which chunk was
            // struck.
            hit.setHitObject(chunk.gameObject);

            return hit;
        } catch (final NullPointerException ex) {
            return null;
        }
    }

    public interface ResultListener {

        void onResult(final VoxelHit hit);
    }
}
