package branevan;

import org.recast4j.detour.MeshData;
import org.recast4j.detour.NavMesh;
import org.recast4j.detour.NavMeshParams;

/**
 * Tiled navigation mesh of one agent. Adding a tile once params.maxTiles tiles are in throws
 * BraneVanLimitException instead of the library's plain RuntimeException.
 */
public class BraneVanNavMesh extends NavMesh {
    /**
     * Polygon size the bakes use; must match the maxVertsPerPoly of their RecastConfig.
     */
    public static final int VERTS_PER_POLY = 3;

    public BraneVanNavMesh(NavMeshParams params) {
        super(params, VERTS_PER_POLY);
    }

    @Override
    public long addTile(MeshData data, int flags, long lastRef) {
        if (getTileCount() >= getMaxTiles()) {
            throw new BraneVanLimitException("Tile limit of " + getMaxTiles() + " reached");
        }
        return super.addTile(data, flags, lastRef);
    }
}
