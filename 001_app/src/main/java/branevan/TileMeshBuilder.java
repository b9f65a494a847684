/*
 * Turns recast input into detour tile data for one tile. build runs recast and returns null when
 * no polygon results. Otherwise it optionally flags ground polygons walkable, then passes the mesh
 * through createParams into the inherited DetourBuilder.build at (tileX, tileY). createParams is
 * static and only copies fields, so it can also package meshes built elsewhere.
 */
package branevan;

import org.recast4j.detour.DetourBuilder;
import org.recast4j.detour.MeshData;
import org.recast4j.detour.NavMeshDataCreateParams;
import org.recast4j.recast.AreaModification;
import org.recast4j.recast.PolyMesh;
import org.recast4j.recast.PolyMeshDetail;
import org.recast4j.recast.RecastBuilder;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.RecastConfig;
import org.recast4j.recast.geom.InputGeomProvider;

/**
 * Builds the navigation data of one tile: recast turns the input triangles into a polygon mesh
 * with its detail mesh, and detour packs them into tile data placed at (tileX, tileY).
 */
public class TileMeshBuilder extends DetourBuilder {
    /**
     * Only the low three bits of an area identify its type: area 0x09 & 0x07 = 1 still counts as
     * ground.
     */
    public static final int POLYAREA_TYPE_MASK = 0x07;
    public static final int POLYAREA_TYPE_GROUND = 0x1;
    public static final int POLYFLAGS_WALK = 0x01;

    /**
     * Area given to every walkable triangle.
     */
    public static final AreaModification AREAMOD_GROUND = new AreaModification(POLYAREA_TYPE_GROUND, POLYAREA_TYPE_MASK);

    /**
     * Returns null when the tile holds no walkable polygon. With setFlags, ground polygons are
     * flagged walkable.
     */
    public MeshData build(InputGeomProvider geom, RecastBuilderConfig rcConfig, float agentHeight, float agentRadius,
                          float agentMaxClimb, int tileX, int tileY, boolean setFlags) {
        // One recast pass over all of geom with the given config.
        RecastBuilder.RecastBuilderResult result = new RecastBuilder().build(geom, rcConfig);
        PolyMesh pmesh = result.getMesh();
        // Callers must skip a tile that gives null.
        if (pmesh == null || pmesh.npolys == 0) return null;
        // Without setFlags, every polygon keeps the flags recast left in pmesh.
        if (setFlags) {
            for (int i = 0; i < pmesh.npolys; i++) {
                if ((pmesh.areas[i] & POLYAREA_TYPE_MASK) == POLYAREA_TYPE_GROUND) {
                    pmesh.flags[i] = POLYFLAGS_WALK;
                }
            }
        }
        NavMeshDataCreateParams params = createParams(rcConfig.cfg, pmesh, result.getMeshDetail(), agentHeight,
                agentRadius, agentMaxClimb);
        // The inherited overload packs the params into tile data at the tile's grid coordinates.
        return build(params, tileX, tileY);
    }

    public static NavMeshDataCreateParams createParams(RecastConfig cfg, PolyMesh pmesh, PolyMeshDetail dmesh,
                                                       float agentHeight, float agentRadius, float agentMaxClimb) {
        NavMeshDataCreateParams params = new NavMeshDataCreateParams();
        params.verts = pmesh.verts;
        params.vertCount = pmesh.nverts;
        params.polys = pmesh.polys;
        params.polyAreas = pmesh.areas;
        params.polyFlags = pmesh.flags;
        params.polyCount = pmesh.npolys;
        params.nvp = pmesh.nvp;
        // Without a detail mesh the detail fields keep their defaults.
        if (dmesh != null) {
            params.detailMeshes = dmesh.meshes;
            params.detailVerts = dmesh.verts;
            params.detailVertsCount = dmesh.nverts;
            params.detailTris = dmesh.tris;
            params.detailTriCount = dmesh.ntris;
        }
        params.walkableHeight = agentHeight;
        params.walkableRadius = agentRadius;
        params.walkableClimb = agentMaxClimb;
        // Bounds come from the polygon mesh, not from the input geometry.
        params.bmin = pmesh.bmin;
        params.bmax = pmesh.bmax;
        params.cs = cfg.cs;
        params.ch = cfg.ch;
        // Asks detour to build the tile's bounding-volume tree of polygons.
        params.buildBvTree = true;
        return params;
    }
}
