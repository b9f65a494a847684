/*
 * Deferred task that reads the owning set's collider builder when it runs rather than when it is
 * built, initializes it on the terrain's game object with the set's colliderListener, and then
 * clears the slot to null.
 */
package terrain.collision;

public class ResetColliderRunnable implements JAVARuntime.Runnable {
    public final TerrainColliderCallback callback;

    public ResetColliderRunnable(TerrainColliderCallback terrainColliderCallback) {
        callback = terrainColliderCallback;
    }

    @Override
    public void run() {
        if (TerrainColliderSet.getCollider(callback.owner) != null) {
            TerrainColliderSet.getCollider(callback.owner).init(
                    callback.terrain.gameObject, callback.owner.colliderListener);
            TerrainColliderSet.setCollider(callback.owner, null);
        }
    }
}
