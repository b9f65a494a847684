package app.terrain;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;

import app.heightfield.HeightData;
import app.layers.LayerMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The contents of a terrain file: the height grid and one weight map per layer, keyed by the
 * layer's guid and kept in the order of the terrain's layer list. On disk it is a gzip stream of
 * a magic number, a version, the height grid and the layer maps.
 */
public class TerrainData {
    public static final int MAGIC = 0x53545244;
    public static final int VERSION = 1;

    public HeightData heightData;
    /**
     * Replaced as a whole by syncLayers, so readers on other threads see either the old lists or
     * the new ones.
     */
    public volatile List<String> layerKeys = new ArrayList<>();
    public volatile List<LayerMap> layerMaps = new ArrayList<>();

    public TerrainData(HeightData heightData) {
        this.heightData = heightData;
    }

    /**
     * A flat terrain at the default resolution with no layer maps yet; the first syncLayers adds
     * them.
     */
    public static TerrainData getDefault() {
        return new TerrainData(new HeightData(STerrain.DEFAULT_RESOLUTION));
    }

    /**
     * Writes this data into the file, replacing what it held.
     */
    public void initializeFile(File file) {
        save(file);
    }

    public HeightData getHeightData() {
        return heightData;
    }

    /**
     * Resamples the heights when the grid is not at the given resolution. Returns true when it
     * did, so the caller knows the data changed.
     */
    public boolean ensureResolution(int resolution) {
        synchronized (this) {
            return heightData.resize(resolution);
        }
    }

    /**
     * The map of the layer with the same guid, or null when there is none yet.
     */
    public LayerMap getLayerMap(TerrainLayer layer) {
        if (layer == null || layer.guid == null) return null;
        List<String> keys;
        List<LayerMap> maps;
        synchronized (this) {
            keys = layerKeys;
            maps = layerMaps;
        }
        for (int i = 0; i < keys.size() && i < maps.size(); i++) {
            if (layer.guid.matches(keys.get(i))) return maps.get(i);
        }
        return null;
    }

    public LayerMap getLayerMapAt(int index) {
        return layerMaps.get(index);
    }

    /**
     * Makes the maps follow the layer list: same order, one map per layer at layersResolution.
     * Maps of layers no longer listed are dropped, existing maps are resampled when the
     * resolution changed, and missing ones are created empty, except that the very first map of
     * a terrain starts fully weighted so something is painted. Returns true when anything changed.
     */
    public boolean syncLayers(List<TerrainLayer> layers, int layersResolution) {
        synchronized (this) {
            List<String> oldKeys = layerKeys;
            List<LayerMap> oldMaps = layerMaps;
            List<String> keys = new ArrayList<>(layers.size());
            List<LayerMap> maps = new ArrayList<>(layers.size());
            boolean changed = oldKeys.size() != layers.size();
            for (int i = 0; i < layers.size(); i++) {
                TerrainLayer layer = layers.get(i);
                String key = layer.guid == null ? "" : layer.guid.toString();
                LayerMap map = null;
                for (int k = 0; k < oldKeys.size(); k++) {
                    if (oldKeys.get(k).equals(key)) {
                        map = oldMaps.get(k);
                        if (k != i) changed = true;
                        break;
                    }
                }
                if (map == null) {
                    map = new LayerMap(layersResolution);
                    if (oldMaps.isEmpty() && maps.isEmpty()) map.fill(1f);
                    changed = true;
                } else if (map.resize(layersResolution)) {
                    changed = true;
                }
                keys.add(key);
                maps.add(map);
            }
            if (changed) {
                layerMaps = maps;
                layerKeys = keys;
            }
            return changed;
        }
    }

    /**
     * Reads terrain data written by save. An empty stream gives the default data; a stream that
     * cannot be read is reported and also gives the default data.
     */
    public static TerrainData load(InputStream stream) {
        boolean opened = false;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            opened = true;
            if (in.readInt() != MAGIC) throw new IOException("Not a terrain data file");
            int version = in.readInt();
            if (version > VERSION) throw new IOException("Unsupported terrain data version " + version);
            int resolution = in.readInt();
            float[] heights = new float[resolution * resolution];
            for (int i = 0; i < heights.length; i++) heights[i] = in.readFloat();
            TerrainData data = new TerrainData(new HeightData(resolution, heights));
            int layerCount = in.readInt();
            List<String> keys = new ArrayList<>(layerCount);
            List<LayerMap> maps = new ArrayList<>(layerCount);
            for (int i = 0; i < layerCount; i++) {
                keys.add(in.readUTF());
                int layerResolution = in.readInt();
                byte[] weights = new byte[layerResolution * layerResolution];
                in.readFully(weights);
                maps.add(new LayerMap(layerResolution, weights));
            }
            data.layerKeys = keys;
            data.layerMaps = maps;
            return data;
        } catch (EOFException e) {
            // an empty file, for example one just created by the editor, is not reported
            if (opened) e.printStackTrace();
            return getDefault();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return getDefault();
        }
    }

    /**
     * Writes the data to the file; failures are printed.
     */
    public void save(File file) {
        synchronized (this) {
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                HeightData h = heightData;
                out.writeInt(h.resolution);
                for (int i = 0; i < h.values.length; i++) out.writeFloat(h.values[i]);
                List<String> keys = layerKeys;
                List<LayerMap> maps = layerMaps;
                out.writeInt(maps.size());
                for (int i = 0; i < maps.size(); i++) {
                    LayerMap map = maps.get(i);
                    out.writeUTF(keys.get(i));
                    out.writeInt(map.resolution);
                    out.write(map.weights);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
