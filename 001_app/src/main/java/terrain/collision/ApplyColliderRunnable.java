/*
 * Deferred task that initializes a collider builder, captured when the task is built, on the
 * terrain's game object, with the owning set's colliderListener as its geometry source.
 */
package terrain.collision;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.ColliderBuilder;

public class ApplyColliderRunnable implements JAVARuntime.Runnable {
    public final ColliderBuilder collider;
    public final TerrainColliderCallback callback;

    public ApplyColliderRunnable(TerrainColliderCallback terrainColliderCallback, ColliderBuilder colliderBuilder) {
        callback = terrainColliderCallback;
        collider = colliderBuilder;
    }

    @Override
    public void run() {
        // A null builder makes the task do nothing.
        if (collider != null)
            collider.init(callback.terrain.gameObject, callback.owner.colliderListener);
    }
}
