package JAVARuntime;

import raycast.VoxelHit;

/**
 * Script-side view of a ray hit: the object hit, the distance from the ray's origin, the point
 * and the surface normal there.
 */
public class LaserHit {
    public transient VoxelHit instance;

    public LaserHit(VoxelHit instance) {
        this.instance = instance;
    }

    public SpatialObject getObject() {
        return instance.hitObject != null ? instance.hitObject.getSelf() : null;
    }

    public float getDistance() {
        return instance.distance;
    }

    public Vector3 getPoint() {
        return instance.point.getRuntimeVector();
    }

    public Vector3 getNormal() {
        return instance.normal.getRuntimeVector();
    }
}
