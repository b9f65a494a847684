package raycast;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Möller–Trumbore ray–triangle test over a RayQuery, and the uv at a hit point.
 */
public final class RayTriangle {
    public static final float EPSILON = 0.000001f;

    /**
     * Distance from the ray origin to where the ray meets triangle a, b, c, measured along the
     * normalized ray direction, or -1 when it misses (parallel ray, outside the triangle or behind
     * the origin). Both faces count. rayOrigin, rayDir and temp are scratch; pos receives the hit
     * point.
     */
    public static float intersect(RayQuery query, Vector3 a, Vector3 b, Vector3 c,
                                  Vector3 rayOrigin, Vector3 rayDir, Vector3 temp, Vector3 pos) {
        Vector3 origin = query.getOrigin();
        Vector3 direction = query.getDirection();
        rayOrigin.set(origin.getX(), origin.getY(), origin.getZ());

        float dx = direction.getX(), dy = direction.getY(), dz = direction.getZ();
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < EPSILON) return -1f;
        dx /= len; dy /= len; dz /= len;
        rayDir.set(dx, dy, dz);

        float e1x = b.getX() - a.getX(), e1y = b.getY() - a.getY(), e1z = b.getZ() - a.getZ();
        float e2x = c.getX() - a.getX(), e2y = c.getY() - a.getY(), e2z = c.getZ() - a.getZ();

        // p = dir x e2
        float px = dy * e2z - dz * e2y;
        float py = dz * e2x - dx * e2z;
        float pz = dx * e2y - dy * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        if (det > -EPSILON && det < EPSILON) return -1f;
        float invDet = 1f / det;

        // temp = origin - a
        temp.set(rayOrigin.getX() - a.getX(), rayOrigin.getY() - a.getY(), rayOrigin.getZ() - a.getZ());
        float tx = temp.getX(), ty = temp.getY(), tz = temp.getZ();
        float u = (tx * px + ty * py + tz * pz) * invDet;
        if (u < 0f || u > 1f) return -1f;

        // q = temp x e1
        float qx = ty * e1z - tz * e1y;
        float qy = tz * e1x - tx * e1z;
        float qz = tx * e1y - ty * e1x;
        float v = (dx * qx + dy * qy + dz * qz) * invDet;
        if (v < 0f || u + v > 1f) return -1f;

        float t = (e2x * qx + e2y * qy + e2z * qz) * invDet;
        if (t < 0f) return -1f;

        pos.set(rayOrigin.getX() + dx * t, rayOrigin.getY() + dy * t, rayOrigin.getZ() + dz * t);
        return t;
    }

    /**
     * The uv at point, a point on triangle a, b, c, from the corners' uvs.
     */
    public static Vector2 interpolateUV(Vector3 a, Vector3 b, Vector3 c, Vector3 point,
                                        Vector2 uvA, Vector2 uvB, Vector2 uvC) {
        Vector2 out = new Vector2();
        BarycentricUtils.computeUv(a, b, c, point, uvA, uvB, uvC, out);
        return out;
    }
}
