package app.geometry;

/**
 * Tracks the axis-aligned bounds of points added one by one: min and max, and after compute()
 * the centre and the radius of the sphere through the corners.
 */
public class BoundsTracker {
    public final float[] min = new float[3];
    public final float[] max = new float[3];
    public final float[] center = new float[3];
    public float radius;
    /**
     * While true, the next addPoint sets min and max to that point instead of widening them.
     */
    public boolean empty = true;

    /**
     * Zeroes min, max, centre and radius; callers raise empty themselves.
     */
    public void reset() {
        for (int i = 0; i < 3; i++) {
            min[i] = 0;
            max[i] = 0;
            center[i] = 0;
        }
        radius = 0;
    }

    public void addPoint(float x, float y, float z) {
        if (empty) {
            min[0] = max[0] = x;
            min[1] = max[1] = y;
            min[2] = max[2] = z;
            empty = false;
            return;
        }
        min[0] = Math.min(min[0], x);
        min[1] = Math.min(min[1], y);
        min[2] = Math.min(min[2], z);
        max[0] = Math.max(max[0], x);
        max[1] = Math.max(max[1], y);
        max[2] = Math.max(max[2], z);
    }

    /**
     * Centre is the middle of min and max; radius the distance from it to max.
     */
    public void compute() {
        float r = 0;
        for (int i = 0; i < 3; i++) {
            center[i] = (min[i] + max[i]) * 0.5f;
            float d = max[i] - center[i];
            r += d * d;
        }
        radius = (float) Math.sqrt(r);
    }

    public float[] getMin() {
        return min;
    }

    public float[] getMax() {
        return max;
    }
}
