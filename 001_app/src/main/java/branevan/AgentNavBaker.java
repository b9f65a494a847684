/*
 * Bakes a tiled recast4j navigation mesh for one agent from input geometry and plans paths on it.
 * bake and release both claim the baking flag with compareAndSet, so only one of them runs at a
 * time and a second call returns at once. isReady is false while the flag is set, so findPath and
 * getBraneVan return null until the bake or release ends. bake builds each tile into a new mesh,
 * publishes it to braneVan before clearing the flag, and sets failed on the tile limit or on any
 * thrown error.
 */
package branevan;

import com.evnerio.granny7.Engines.Engine.BraneVan.NavAgent;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.message.Log2;

import core.Node;

import org.recast4j.detour.DetourCommon;
import org.recast4j.detour.FindNearestPolyResult;
import org.recast4j.detour.MeshData;
import org.recast4j.detour.MeshTile;
import org.recast4j.detour.NavMeshParams;
import org.recast4j.detour.NavMeshQuery;
import org.recast4j.detour.Poly;
import org.recast4j.detour.QueryFilter;
import org.recast4j.detour.Result;
import org.recast4j.detour.StraightPathItem;

import org.recast4j.recast.Recast;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.RecastConfig;
import org.recast4j.recast.RecastConstants;

import org.recast4j.recast.geom.InputGeomProvider;

public class AgentNavBaker extends Node {

    /**
     * Last published mesh; a bake replaces it only at its end, release clears it, and a bake that
     * throws leaves it unchanged.
     */
    public BraneVanNavMesh braneVan;

    public final AtomicBoolean baking = new AtomicBoolean();
    /**
     * Set when a bake hit the tile limit or threw, and cleared when the next bake or release
     * starts; after a limit hit the partial mesh is still published, so isReady and hasFailed can
     * both be true.
     */
    public final AtomicBoolean failed = new AtomicBoolean();

    /**
     * Supplies every size and limit the bake uses.
     */
    public NavAgent agent;

    public AgentNavBaker(NavAgent agent) {
        this.agent = agent;
    }

    public void release() {
        // Claims the same flag as bake, so a release during a bake does nothing.
        if (!baking.compareAndSet(false, true)) return;
        failed.set(false);
        onBakeStart();
        braneVan = null;
        baking.set(false);
    }

    /**
     * Called with the new mesh before it is assigned to braneVan, while baking is still true.
     */
    public final void onBakeFinished(BraneVanNavMesh braneVan) {

    }

    public final void onBakeStart() {


    }

    public PointCluster findPath(Vector3 start, Vector3 end, float radius) {
        if (!isReady()) {
            return null;
        }
        // Read once into a local, so a release on another thread cannot null the mesh between this
        // check and the query.
        BraneVanNavMesh mesh = braneVan;
        if (mesh == null) {
            return null;
        }

        NavMeshQuery navQuery = new NavMeshQuery(mesh);
        // Accepts every polygon and costs each step as straight-line distance; for example, from
        // (0,0,0) to (3,4,0) costs 5.
        QueryFilter queryFilter = new QueryFilter() {
            @Override
            public boolean passFilter(long polyRef, MeshTile tile, Poly poly) {
                return true;
            }

            @Override
            public float getCost(float[] a, float[] b, long polyRef0, MeshTile tile0, Poly poly0, long polyRef1, MeshTile tile1, Poly poly1, long prevRef, MeshTile prevTile, Poly prevPoly) {
                return DetourCommon.vLen(DetourCommon.vSub(a, b));
            }
        };
        float[] startArray = start.toArray();
        float[] endArray = end.toArray();
        // Each half-extent of the search box is half the radius, so a radius of 2 searches within
        // 1 unit of the point on each axis.
        float[] extents = new float[]{radius / 2, radius / 2, radius / 2};
        Result<FindNearestPolyResult> start0 = navQuery.findNearestPoly(startArray, extents, queryFilter);
        Result<FindNearestPolyResult> end0 = navQuery.findNearestPoly(endArray, extents, queryFilter);
        FindNearestPolyResult start1 = start0.result;
        FindNearestPolyResult end1 = end0.result;
        float[] startPos = start1.getNearestPos();
        float[] endPos = end1.getNearestPos();
        long startRef = start1.getNearestRef();
        long endRef = end1.getNearestRef();
        // Each failed check below returns null rather than a path.
        if (Objects.isNull(startPos)) {
            return null;
        }
        if (Objects.isNull(endPos)) {
            return null;
        }
        if (!DetourCommon.vIsFinite(startPos)) {
            //invalid location given
            return null;
        }
        if (!DetourCommon.vIsFinite(endPos)) {
            //invalid location given
            return null;
        }
        if (!navQuery.isValidPolyRef(startRef, queryFilter)) {
            //Start reference point is not valid
            return null;
        }
        if (!navQuery.isValidPolyRef(endRef, queryFilter)) {
            //End reference point is not valid
            return null;
        }
        // The polygon corridor from start to end; if it fails, the method falls through to null.
        Result<List<Long>> polyPath = navQuery.findPath(startRef, endRef, startPos, endPos, queryFilter);
        if (polyPath.succeeded()) {
            List<Long> pathPoly = polyPath.result;
            // Takes the caller's start and end arrays, not the positions found above. Room for every
            // point: the start, the end, and per polygon crossed a corner and an area crossing.
            Result<List<StraightPathItem>> pathPolyResult = navQuery.findStraightPath(startArray, endArray, pathPoly, pathPoly.size() * 2, 1);
            if (pathPolyResult.succeeded()) {
                List<StraightPathItem> result = pathPolyResult.result;
                PointCluster pointCluster = new PointCluster();
                for (int i = 0; i < result.size(); i++) {
                    StraightPathItem pathPoint = result.get(i);
                    // Each straight-path corner becomes one point, in order from start to end.
                    pointCluster.add(new Vector3(pathPoint.getPos()));
                }
                return pointCluster;
            }
        }

        return null;
    }

    public BraneVanNavMesh getBraneVan() {
        if (!isReady()) {
            return null;
        }
        return braneVan;
    }

    public boolean isReady() {
        return !baking.get() && braneVan != null;
    }

    public boolean hasFailed() {
        return failed.get();
    }

    /**
     * Builds a new mesh from source tile by tile and assigns braneVan only at the end, so findPath
     * keeps using the previous mesh meanwhile. Returns at once if a bake or release is already
     * running.
     */
    public void bake(InputGeomProvider source) {
        if (!baking.compareAndSet(false, true)) {
            return;
        }
        try {
            failed.set(false);
            NavMeshParams braneVanParams = new NavMeshParams();
            DetourCommon.vCopy(braneVanParams.orig, source.getMeshBoundsMin());
            // A tile edge in world units is tileSize cells of cellSize each, for example 32 × 0.3
            // = 9.6.
            braneVanParams.tileWidth = agent.tileSize * agent.cellSize;
            braneVanParams.tileHeight = agent.tileSize * agent.cellSize;
            braneVanParams.maxTiles = agent.maxTiles;

            BraneVanNavMesh braneVan0 = new BraneVanNavMesh(braneVanParams);

            RecastConfig bakeConfig = new RecastConfig(true,
                    agent.tileSize, agent.tileSize,
                    RecastConfig.calcBorder(agent.agentRadius, agent.cellSize),
                    RecastConstants.PartitionType.WATERSHED,
                    agent.cellSize,
                    agent.cellHeight,
                    agent.agentMaxSlope,
                    true,
                    true,
                    true,
                    agent.agentHeight,
                    agent.agentRadius,
                    agent.agentMaxClimb,
                    agent.getRegionMinArea(),
                    agent.getRegionMergeArea(),
                    agent.edgeMaxLen,
                    agent.edgeMaxError,
                    BraneVanNavMesh.VERTS_PER_POLY,
                    true,
                    agent.detailSampleDist,
                    agent.detailSampleMaxError,
                    TileMeshBuilder.AREAMOD_GROUND
            );
            TileMeshBuilder tileBuilder = new TileMeshBuilder();

            float[] boundsMin = source.getMeshBoundsMin();
            float[] boundsMax = source.getMeshBoundsMax();
            // Tile counts per axis come from the bounds measured in cells and rounded up to whole
            // tiles; a 20-unit span at cellSize 0.3 is about 67 cells, which needs 3 tiles of 32.
            int[] gridSize = Recast.calcTileCount(boundsMin, boundsMax, agent.cellSize, agent.tileSize, agent.tileSize);
            int tileCountX = gridSize[0];
            int tileCountY = gridSize[1];
            for (int tx = 0; tx < tileCountX; tx++) {
                for (int ty = 0; ty < tileCountY; ty++) {
                    RecastBuilderConfig tileContext = new RecastBuilderConfig(bakeConfig, boundsMin, boundsMax, tx, ty);
                    MeshData tile = tileBuilder.build(source, tileContext, agent.agentHeight, agent.agentRadius, agent.agentMaxClimb, tx, ty, false);
                    // A tile with nothing built comes back null and is skipped.
                    if (tile != null) {
                        try {
                            braneVan0.addTile(tile, 0, 0L);
                        } catch (BraneVanLimitException e) {
                            failed.set(true);
                            Log2.warn("Limit of " + agent.maxTiles + " has been reached for agent " + agent.getName() + " the BraneVan bake will be incomplete!!");
                            onBakeFinished(braneVan0);
                            braneVan = braneVan0;
                            baking.set(false);
                            return;
                        }
                    }
                }
            }
            onBakeFinished(braneVan0);
            // braneVan is assigned before baking is cleared, so once isReady turns true it sees
            // the new mesh.
            braneVan = braneVan0;
            baking.set(false);

        } catch (Exception | Error error) {
            error.printStackTrace();
            failed.set(true);
            baking.set(false);
        }
    }


}
