/*
 * Listener on a collider mesh that turns build and dispose events into tasks posted through
 * RenderStats, keeping the owning set's ColliderBuilder slot in step with them.
 */
package terrain.collision;

import render.RenderStats;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.ColliderBuilder;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;

public class TerrainColliderCallback implements TerrainMeshBuffers.Listener {
    public final TerrainColliderSet owner;
    public final STerrain terrain;

    public TerrainColliderCallback(TerrainColliderSet owner, STerrain terrain) {
        this.owner = owner;
        this.terrain = terrain;
    }

    @Override
    public void onBuilt() {
        RenderStats.post(new ResetColliderRunnable(this));
    }

    @Override
    public void onDisposed() {
        // The old builder is captured before the slot is replaced below, so the posted task
        // initializes the old builder and not the fresh one.
        if (TerrainColliderSet.getCollider(owner) != null) {
            final ColliderBuilder collider = TerrainColliderSet.getCollider(owner);
            RenderStats.post(new ApplyColliderRunnable(this, collider));
        }
        TerrainColliderSet.setCollider(owner, new ColliderBuilder());
    }
}
