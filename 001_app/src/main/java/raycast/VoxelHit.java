package raycast;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * One ray hit: where it hit, the ray's direction, the surface normal (in world space and in the
 * body's space), the object and collider that were hit, the distance from the ray's origin and the
 * texture coordinates at the point (with the hit triangle's corner coordinates for mesh casts).
 */
public class VoxelHit {
    public Vector3 point;
    public Vector3 direction;
    public Vector3 normal;
    public Vector3 localNormal;
    public GameObject hitObject;
    public float distance;
    public float depth;
    public Collider collider;
    public GameObject colliderObject;
    public Vector2 uv;
    public Vector2 uvA, uvB, uvC;

    public void setHitObject(GameObject hitObject) {
        this.hitObject = hitObject;
    }

    public float getDistance() {
        return distance;
    }
}
