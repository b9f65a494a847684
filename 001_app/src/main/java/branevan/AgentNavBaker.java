package branevan;

import com.evnerio.granny7.Engines.Engine.BraneVan.NavAgent;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.message.Log2;

import core.Node;

import lg.b0_2;
import lg.h0_2;
import lg.h_2;
import lg.l_2;
import lg.n0_2;
import lg.q0_2;
import lg.r0_2;
import lg.r_2;
import lg.t0_2;
import lg.t_2;
import lg.u0_2;
import lg.w_2;
import lg.z_2;

import yg.m_2;
import yg.q_2;
import yg.u_2;

import zg.c_2;

/**
 * Bakes and queries the navigation mesh of one agent. The baking flag makes bake and release
 * exclude each other for this baker, and isReady is false while either runs.
 */
public class AgentNavBaker extends Node {

    public w_2 braneVan;

    public final AtomicBoolean baking = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();

    public NavAgent agent;

    public AgentNavBaker(NavAgent agent) {
        this.agent = agent;
    }

    public void release() {
        // A bake or release is already running; leave its result alone.
        if (!baking.compareAndSet(false, true)) return;
        failed.set(false);
        onBakeStart();
        // With no mesh, isReady stays false until the next bake finishes.
        braneVan = null;
        baking.set(false);
    }

    /**
     * Called with the new mesh before it is assigned to braneVan, while baking is still true.
     */
    public final void onBakeFinished(w_2 braneVan) {

    }

    public final void onBakeStart() {


    }

    /**
     * Returns the path points from start to end in order. Returns null when no mesh is ready, when
     * either end fails the checks below, or when either path query fails.
     */
    public PointCluster findPath(Vector3 start, Vector3 end, float radius) {
        if (!isReady()) {
            return null;
        }

        b0_2 navQuery = new b0_2(braneVan);
        n0_2 queryFilter = new n0_2() {
            @Override
            public boolean a(long polyRef, t_2 tile, h0_2 poly) {
                return true;
            }

            @Override
            public float b(float[] a, float[] b, long polyRef0, t_2 tile0, h0_2 poly0, long polyRef1, t_2 tile1, h0_2 poly1, long prevRef, t_2 prevTile, h0_2 prevPoly) {
                return 0;
            }
        };
        float[] startArray = start.toArray();
        float[] endArray = end.toArray();
        // Each extent is half the radius; radius 2 gives {1, 1, 1}.
        float[] extents = new float[]{radius / 2, radius / 2, radius / 2};
        q0_2 start0 = navQuery.j(startArray, extents, queryFilter);
        q0_2 end0 = navQuery.j(endArray, extents, queryFilter);
        l_2 start1 = (l_2) start0.a;
        l_2 end1 = (l_2) end0.a;
        float[] startPos = start1.a();
        float[] endPos = end1.a();
        long startRef = start1.b();
        long endRef = end1.b();
        if (Objects.isNull(startPos)) {
            return null;
        }
        if (Objects.isNull(endPos)) {
            return null;
        }
        if (!h_2.I(startPos)) {
            //invalid location given
            return null;
        }
        if (!h_2.I(endPos)) {
            //invalid location given
            return null;
        }
        if (!braneVan.R(startRef)) {
            //Start reference point is not valid
            return null;
        }
        if (!braneVan.R(endRef)) {
            //End reference point is not valid
            return null;
        }
        q0_2 polyPath = navQuery.k(startRef, endRef, startPos, endPos, queryFilter);
        if (polyPath.j()) {
            List pathPoly = (List) polyPath.a;
            // Takes the caller's start and end arrays, not the positions found above.
            q0_2 pathPolyResult = navQuery.t(startArray, endArray, pathPoly, pathPoly.size(), 1);
            if (pathPolyResult.j()) {
                List result = (List) pathPolyResult.a;
                PointCluster pointCluster = new PointCluster();
                for (int i = 0; i < result.size(); i++) {
                    t0_2 pathPoint = (t0_2) result.get(i);
                    pointCluster.add(new Vector3(pathPoint.b()));
                }
                return pointCluster;
            }
        }

        // Reached when the polygon path or the point path query fails.
        return null;
    }

    public w_2 getBraneVan() {
        if (!isReady()) {
            return null;
        }
        return braneVan;
    }

    public boolean isReady() {
        // True only when a mesh exists and no bake or release is running on this baker.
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
    public void bake(c_2 source) {
        if (!baking.compareAndSet(false, true)) {
            return;
        }
        try {
            failed.set(false);
            z_2 braneVanParams = new z_2();
            h_2.w(braneVanParams.a, source.b());
            // Tile size in world units is tileSize cells times cellSize; 32 cells of 0.25 give 8.
            braneVanParams.b = agent.tileSize * agent.cellSize;
            braneVanParams.c = agent.tileSize * agent.cellSize;
            braneVanParams.d = agent.maxTiles;

            w_2 braneVan0 = new w_2(braneVanParams);

            yg.t_2 bakeConfig = new yg.t_2(true,
                    agent.tileSize, agent.tileSize,
                    yg.t_2.a(agent.agentRadius, agent.cellSize),
                    u_2.a_2.WATERSHED,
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
                    3,
                    true,
                    agent.detailSampleDist,
                    agent.detailSampleMaxError,
                    r0_2.h
            );
            u0_2 tileBuilder = new u0_2();

            float[] vertices = source.b();
            float[] indices = source.c();
            // Tile counts along the two grid axes; every cell of that grid is built below.
            int[] gridSize = m_2.c(vertices, indices, agent.cellSize, agent.tileSize, agent.tileSize);
            int tileCountX = gridSize[0];
            int tileCountY = gridSize[1];
            for (int tx = 0; tx < tileCountX; tx++) {
                for (int ty = 0; ty < tileCountY; ty++) {
                    q_2 tileContext = new q_2(bakeConfig, vertices, indices, tx, ty);
                    r_2 tile = tileBuilder.b(source, tileContext, agent.agentHeight, agent.agentRadius, agent.agentMaxClimb, tx, ty, false);
                    // Tiles that produce nothing are skipped.
                    if (tile != null) {
                        try {
                            braneVan0.c(tile, 0, 0L);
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
            braneVan = braneVan0;
            baking.set(false);

        } catch (Exception | Error error) {
            error.printStackTrace();
        }
    }


}
