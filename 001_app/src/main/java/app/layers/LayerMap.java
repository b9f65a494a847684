package app.layers;

/**
 * The weight map of one terrain layer: a square grid of weights in 0..1, kept as one byte per
 * cell (0..255). The weights of all layers at a cell are meant to sum to 1.
 */
public class LayerMap {
    public int resolution;
    public byte[] weights;

    public LayerMap(int resolution) {
        this.resolution = resolution;
        this.weights = new byte[resolution * resolution];
    }

    public LayerMap(int resolution, byte[] weights) {
        if (weights.length != resolution * resolution) {
            throw new IllegalArgumentException("Expected " + (resolution * resolution) + " weights, got " + weights.length);
        }
        this.resolution = resolution;
        this.weights = weights;
    }

    /**
     * False until cells have been allocated.
     */
    public boolean hasData() {
        return weights != null && resolution > 0;
    }

    /**
     * Reads a cell; coordinates outside the grid are clamped to the nearest edge cell.
     */
    public float getWeight(int x, int y) {
        if (!hasData()) return 0;
        if (x < 0) x = 0;
        else if (x >= resolution) x = resolution - 1;
        if (y < 0) y = 0;
        else if (y >= resolution) y = resolution - 1;
        return (weights[y * resolution + x] & 0xFF) / 255f;
    }

    /**
     * Splat-texture read of a cell, the same value as getWeight.
     */
    public float sample(int x, int y) {
        return getWeight(x, y);
    }

    /**
     * Writes a cell, clamped to 0..1 and rounded to the nearest byte step; writes outside the
     * grid are dropped. NaN (from a 0/0 normalisation) is stored as 0.
     */
    public void setWeight(int x, int y, float weight) {
        if (!hasData() || x < 0 || y < 0 || x >= resolution || y >= resolution) return;
        if (!(weight > 0f)) weight = 0f;
        else if (weight > 1f) weight = 1f;
        weights[y * resolution + x] = (byte) Math.round(weight * 255f);
    }

    /**
     * Sets every cell to the same weight.
     */
    public void fill(float weight) {
        if (!(weight > 0f)) weight = 0f;
        else if (weight > 1f) weight = 1f;
        java.util.Arrays.fill(weights, (byte) Math.round(weight * 255f));
    }

    /**
     * Resamples to a new resolution by nearest cell. Returns false when it already matches.
     */
    public boolean resize(int newResolution) {
        if (newResolution == resolution && weights != null) return false;
        byte[] resized = new byte[newResolution * newResolution];
        if (hasData()) {
            for (int y = 0; y < newResolution; y++) {
                int sy = (int) ((y / (float) newResolution) * resolution);
                for (int x = 0; x < newResolution; x++) {
                    int sx = (int) ((x / (float) newResolution) * resolution);
                    resized[y * newResolution + x] = weights[sy * resolution + sx];
                }
            }
        }
        resolution = newResolution;
        weights = resized;
        return true;
    }
}
