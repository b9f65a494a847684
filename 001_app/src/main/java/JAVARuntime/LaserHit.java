package JAVARuntime;

import raycast.VoxelHit;

/**
 * Script-side view of a ray hit: the object hit.
 */
public class LaserHit {
    public transient VoxelHit instance;

    public LaserHit(VoxelHit instance) {
        this.instance = instance;
    }

    public SpatialObject getObject() {
        return instance.hitObject != null ? instance.hitObject.getSelf() : null;
    }
}
