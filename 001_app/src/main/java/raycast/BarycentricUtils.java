package raycast;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Texture coordinates inside a triangle from the barycentric weights of a point on it.
 */
public final class BarycentricUtils {

    /**
     * Writes into out the uv at point, interpolated from the corners' uvs with the point's
     * barycentric weights in the triangle p1, p2, p3. A degenerate triangle gives uv0.
     */
    public static void computeUv(Vector3 p1, Vector3 p2, Vector3 p3, Vector3 point,
                                 Vector2 uv0, Vector2 uv1, Vector2 uv2, Vector2 out) {
        float e0x = p2.getX() - p1.getX(), e0y = p2.getY() - p1.getY(), e0z = p2.getZ() - p1.getZ();
        float e1x = p3.getX() - p1.getX(), e1y = p3.getY() - p1.getY(), e1z = p3.getZ() - p1.getZ();
        float e2x = point.getX() - p1.getX(), e2y = point.getY() - p1.getY(), e2z = point.getZ() - p1.getZ();
        float d00 = e0x * e0x + e0y * e0y + e0z * e0z;
        float d01 = e0x * e1x + e0y * e1y + e0z * e1z;
        float d11 = e1x * e1x + e1y * e1y + e1z * e1z;
        float d20 = e2x * e0x + e2y * e0y + e2z * e0z;
        float d21 = e2x * e1x + e2y * e1y + e2z * e1z;
        float denominator = d00 * d11 - d01 * d01;
        if (denominator == 0f) {
            out.set(uv0.getX(), uv0.getY());
            return;
        }
        float w1 = (d11 * d20 - d01 * d21) / denominator;
        float w2 = (d00 * d21 - d01 * d20) / denominator;
        float w0 = 1f - w1 - w2;
        out.set(w0 * uv0.getX() + w1 * uv1.getX() + w2 * uv2.getX(),
                w0 * uv0.getY() + w1 * uv1.getY() + w2 * uv2.getY());
    }
}
