package app.heightfield;

/**
 * A square grid of terrain heights, stored normalised (0 is the base, 1 is the terrain's
 * maxHeight). Cells are addressed as (x, z) with x running fastest in the backing array.
 */
public class HeightData {
    public int resolution;
    public float[] values;

    public HeightData(int resolution) {
        this.resolution = resolution;
        this.values = new float[resolution * resolution];
    }

    public HeightData(int resolution, float[] values) {
        if (values.length != resolution * resolution) {
            throw new IllegalArgumentException("Expected " + (resolution * resolution) + " heights, got " + values.length);
        }
        this.resolution = resolution;
        this.values = values;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Reads a cell; coordinates outside the grid are clamped to the nearest edge cell, so
     * neighbour lookups at the border read the border itself.
     */
    public float get(int x, int z) {
        if (resolution <= 0) return 0;
        if (x < 0) x = 0;
        else if (x >= resolution) x = resolution - 1;
        if (z < 0) z = 0;
        else if (z >= resolution) z = resolution - 1;
        return values[z * resolution + x];
    }

    public float getHeight(int x, int z) {
        return get(x, z);
    }

    /**
     * Writes a cell; writes outside the grid are dropped.
     */
    public void set(int x, int z, float height) {
        if (x < 0 || z < 0 || x >= resolution || z >= resolution) return;
        values[z * resolution + x] = height;
    }

    public void put(int x, int z, float height) {
        set(x, z, height);
    }

    /**
     * Resamples the grid bilinearly to a new resolution, keeping the corners in place. Returns
     * false when the resolution already matches.
     */
    public boolean resize(int newResolution) {
        if (newResolution == resolution) return false;
        float[] resized = new float[newResolution * newResolution];
        if (resolution > 0) {
            float scale = newResolution > 1 ? (resolution - 1) / (float) (newResolution - 1) : 0f;
            for (int z = 0; z < newResolution; z++) {
                float sz = z * scale;
                int z0 = (int) sz;
                int z1 = Math.min(z0 + 1, resolution - 1);
                float tz = sz - z0;
                for (int x = 0; x < newResolution; x++) {
                    float sx = x * scale;
                    int x0 = (int) sx;
                    int x1 = Math.min(x0 + 1, resolution - 1);
                    float tx = sx - x0;
                    float a = get(x0, z0) + (get(x1, z0) - get(x0, z0)) * tx;
                    float b = get(x0, z1) + (get(x1, z1) - get(x0, z1)) * tx;
                    resized[z * newResolution + x] = a + (b - a) * tz;
                }
            }
        }
        resolution = newResolution;
        values = resized;
        return true;
    }
}
