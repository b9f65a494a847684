/*
 * Pairs a terrain layer with its mask map and an enabled flag, and records whether any sampled
 * mask value has been positive since the flag was last cleared.
 */
package terrain.collision;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import app.layers.LayerMap;

public class TerrainLayerSlot {
    public TerrainLayer layer;
    public boolean enabled = false;
    public LayerMap mask;

    public boolean painted;

    public TerrainLayerSlot(TerrainLayer layer, LayerMap mask) {
        this.layer = layer;
        this.mask = mask;
    }

    public LayerMap getMask() {
        return mask;
    }

    /**
     * Returns the mask value at (x, y) and sets painted once any sample is above zero; a sample of
     * 0 or less leaves the flag as it was. With a null mask this throws NullPointerException, so
     * check hasMaskData first.
     */
    public float sampleWeight(int x, int y) {
        float sample = mask.sample(x, y);
        if (!painted && sample > 0.0f) painted = true;
        return sample;
    }

    public TerrainLayer getLayer() {
        return layer;
    }

    public float getLayerScaleX() {
        return layer.getScaleX();
    }

    public float getLayerScaleY() {
        return layer.getScaleY();
    }

    public boolean isPainted() {
        return painted;
    }

    /**
     * False both when no mask is set and when the mask reports no data.
     */
    public boolean hasMaskData() {
        return mask != null && mask.hasData();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearPainted() {
        painted = false;
    }

    public void setMask(LayerMap bytes) {
        this.mask = bytes;
    }

    public void setLayer(TerrainLayer layer) {
        this.layer = layer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
