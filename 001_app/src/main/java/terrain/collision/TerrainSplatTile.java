/*
 * Packs up to three terrain layers into the red, green and blue channels of one splat texture
 * tile, and builds that texture from the layers' masks. Layers take the first free channel in R,
 * G, B order, and adding a layer marks the tile dirty. rebuild creates or reuses a PixelGrid whose
 * source reads each channel's weight from its slot, and it sets the updating flag while holding
 * that flag's monitor. Many queries and setters call waitForUpdates first, which blocks them while
 * a rebuild is in progress.
 */
package terrain.collision;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import app.heightfield.Dimensions;
import app.heightfield.PixelGrid;
import app.layers.LayerMap;
import texture.Texture2;

import java.util.concurrent.atomic.AtomicBoolean;

public class TerrainSplatTile {
    /**
     * No slot maps to A; getChannel, getFreeChannel and addLayer return only R, G, B or None.
     */
    public enum Channel {
        R, G, B, A, None;
        /**
         * Returns a new array on each call, so a caller may modify it without affecting others.
         */
        public static Channel[] allChannels() {
            return new Channel[]{R, G, B, A, None};
        }
    }

    public TerrainLayerSlot redSlot;
    public TerrainLayerSlot greenSlot;
    public TerrainLayerSlot blueSlot;

    public final int width, height;

    public boolean dirty = false;

    /**
     * Set true only inside rebuild while its monitor is held; waitForUpdates synchronizes on the
     * same object.
     */
    public final AtomicBoolean updating = new AtomicBoolean();

    public PixelGrid renderer;

    public TerrainSplatTile(int w, int h) {
        width = w;
        height = h;
    }

    public boolean containsLayer(TerrainLayer l) {
        return getChannel(l) != Channel.None;
    }

    public boolean hasSlots() {
        waitForUpdates();
        return redSlot != null || greenSlot != null || blueSlot != null;
    }

    public void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    /**
     * Checks R, then G, then B, comparing layers by reference; if the same layer sits in two
     * slots, the earlier channel is returned.
     */
    public Channel getChannel(TerrainLayer layer) {
        waitForUpdates();
        if (redSlot != null && redSlot.getLayer() == layer) {
            return Channel.R;
        }
        if (greenSlot != null && greenSlot.getLayer() == layer) {
            return Channel.G;
        }
        if (blueSlot != null && blueSlot.getLayer() == layer) {
            return Channel.B;
        }

        return Channel.None;
    }
    public Channel getFreeChannel() {
        waitForUpdates();
        // Reports the first null slot in the same R, G, B order that addLayer fills.
        if (redSlot == null) return Channel.R;
        else if (greenSlot == null) return Channel.G;
        else if (blueSlot == null) return Channel.B;
        else return Channel.None;
    }

    public TerrainLayerSlot getBlueSlot() {
        return blueSlot;
    }

    public TerrainLayerSlot getGreenSlot() {
        return greenSlot;
    }

    public TerrainLayerSlot getRedSlot() {
        return redSlot;
    }

    public Texture2 getTextureImage() {
        if (renderer != null) {
            return renderer.getTexture();
        } else return null;
    }

    public boolean hasPaintedSlot() {
        return ((redSlot != null && redSlot.isPainted()) ||
                (greenSlot != null && greenSlot.isPainted()) ||
                (blueSlot != null && blueSlot.isPainted()));
    }

    public boolean hasFreeChannel() {
        waitForUpdates();
        return getFreeChannel() != Channel.None;
    }

    /**
     * Returns the channel the layer went into, or None with nothing changed when all three slots
     * are taken. Duplicates are not checked, so the same layer can occupy two channels.
     */
    public Channel addLayer(TerrainLayer l, LayerMap m) {
        waitForUpdates();

        if (redSlot == null) {
            redSlot = new TerrainLayerSlot(l, m);
            markDirty();
            return Channel.R;
        } else if (greenSlot == null) {
            greenSlot = new TerrainLayerSlot(l, m);
            markDirty();
            return Channel.G;
        } else if (blueSlot == null) {
            blueSlot = new TerrainLayerSlot(l, m);
            markDirty();
            return Channel.B;
        } else {
            return Channel.None;
        }
    }

    /**
     * Does not mark the tile dirty or release the renderer; with no slots, shouldRebuild returns
     * false and the old texture stays.
     */
    public void clearSlots() {
        redSlot = greenSlot = blueSlot = null;
    }

    /**
     * A tile with no slots never needs a rebuild. A tile with slots but no renderer is forced
     * dirty so that the first rebuild creates one; otherwise the flag set by markDirty, addLayer
     * or a size change decides.
     */
    public boolean shouldRebuild() {
        waitForUpdates();
        if (!hasSlots()) return false;
        if (renderer == null && hasSlots()) {
            dirty = true;
        }
        return dirty;
    }

    /**
     * A slot that exists but lacks mask data blocks the rebuild; null slots are skipped, so a tile
     * with no slots counts as ready.
     */
    public final boolean allSlotsReady() {
        if (redSlot != null && !redSlot.hasMaskData()) return false;
        if (greenSlot != null && !greenSlot.hasMaskData()) return false;
        if (blueSlot != null && !blueSlot.hasMaskData()) return false;
        return true;
    }

    public void rebuild(Dimensions dims) {
        // A change in dims.layers forces a rebuild: for example, a grid built 256 wide is rebuilt
        // when dims.layers becomes 512.
        if (renderer != null && renderer.getWidth() != dims.layers) {
            dirty = true;
        }

        // If any slot still lacks mask data, dirty stays set and a later call retries.
        if (shouldRebuild() && allSlotsReady()) {
            dirty = false;

            synchronized (updating) {
                updating.set(true);
                if (renderer == null) {
                    // The source reads the slot fields through the static accessors on every call,
                    // so it sees slot changes made after the grid was created; a null slot yields
                    // 0 for its channel.
                    renderer = new PixelGrid(dims.layers, new PixelGrid.AlphaOnlySource() {
                        @Override
                        public int getLength() {
                            return dims.rows;
                        }

                        @Override
                        public void refresh() {
                            // Resets painted on each present slot; sampleWeight sets it again on
                            // the next positive sample.
                            if (redSlotOf(TerrainSplatTile.this) != null) redSlotOf(TerrainSplatTile.this).clearPainted();
                            if (greenSlotOf(TerrainSplatTile.this) != null) greenSlotOf(TerrainSplatTile.this).clearPainted();
                            if (blueSlotOf(TerrainSplatTile.this) != null) blueSlotOf(TerrainSplatTile.this).clearPainted();
                        }

                        @Override
                        public float getRed(int x, int y) {
                            return redSlotOf(TerrainSplatTile.this) != null ? redSlotOf(TerrainSplatTile.this).sampleWeight(x, y) : 0;
                        }

                        @Override
                        public float getBlue(int x, int y) {
                            return blueSlotOf(TerrainSplatTile.this) != null ? blueSlotOf(TerrainSplatTile.this).sampleWeight(x, y) : 0;
                        }

                        @Override
                        public float getGreen(int x, int y) {
                            return greenSlotOf(TerrainSplatTile.this) != null ? greenSlotOf(TerrainSplatTile.this).sampleWeight(x, y) : 0;
                        }
                    }, PixelGrid.BorderMode.Normal, TextureConfig.FilterMode.BiLinear);
                } else {
                    // An existing grid is reused and only flagged to regenerate.
                    renderer.markDirty();
                }

                // Runs on both paths, so a new or a reused grid gets the current dims.layers and
                // this tile's width and height.
                renderer.setSquareSize(dims.layers, width, height);

                updating.set(false);
            }
        }
    }

    public void setBlueSlot(TerrainLayerSlot blueSlot) {
        waitForUpdates();
        this.blueSlot = blueSlot;
    }

    public void setGreenSlot(TerrainLayerSlot greenSlot) {
        waitForUpdates();
        this.greenSlot = greenSlot;
    }

    public void markDirty() {
        waitForUpdates();
        this.dirty = true;
    }

    public void setRedSlot(TerrainLayerSlot redSlot) {
        waitForUpdates();
        this.redSlot = redSlot;
    }

    /**
     * dims is not used; only an existing renderer is flushed.
     */
    public void refresh(Dimensions dims) {
        if (renderer != null) {
            renderer.flush();
        }
    }

    /**
     * Blocks until a rebuild running on another thread has finished.
     */
    public final void waitForUpdates() {
        // A rebuild on another thread holds this monitor for its whole update, so entering the
        // block waits for that rebuild to end; the loop then rechecks the flag.
        synchronized (updating) {
            while (updating.get()) {
            }
        }
    }

    /**
     * Static accessors that the anonymous source in rebuild uses to read the current slot fields.
     */
    public static TerrainLayerSlot redSlotOf(TerrainSplatTile m) {
        return m.redSlot;
    }
    public static TerrainLayerSlot greenSlotOf(TerrainSplatTile m) {
        return m.greenSlot;
    }
    public static TerrainLayerSlot blueSlotOf(TerrainSplatTile m) {
        return m.blueSlot;
    }
}
