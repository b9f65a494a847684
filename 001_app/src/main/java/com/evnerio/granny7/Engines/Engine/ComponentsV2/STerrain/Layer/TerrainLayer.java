package com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;

import app.text.Guid;
import engine.loading.ObjectLoader;
import inspector.Inspectable;
import texture.Texture2;

/**
 * One paintable terrain layer: its textures (by name), its tiling and what the brushes use it
 * for. The layer's weights live in the terrain data, keyed by guid.
 */
public class TerrainLayer {
    /**
     * Grass and Rock mark the two layers the height brushes repaint from slope.
     */
    public enum LayerUse {
        None,
        Grass,
        Rock
    }

    @Inspectable
    public Guid guid;
    @Inspectable
    public String albedoTexture;
    @Inspectable
    public String normalTexture;
    @Inspectable
    public LayerUse useAs = LayerUse.None;
    /**
     * Texture tiling across the terrain, per axis.
     */
    @Inspectable
    public float scaleX = 1, scaleY = 1;

    public transient Texture2 albedo;
    public transient Texture2 normalMap;

    /**
     * A new layer gets a random guid, so its weight map is its own.
     */
    public TerrainLayer() {
        this.guid = new Guid(java.util.UUID.randomUUID().toString());
    }

    public TerrainLayer(Guid guid, String albedoTexture, LayerUse useAs, float scale) {
        this.guid = guid;
        this.albedoTexture = albedoTexture;
        this.useAs = useAs;
        this.scaleX = scale;
        this.scaleY = scale;
    }

    /**
     * Resolves the textures from their names; a name that changed replaces the texture, and an
     * empty name drops it.
     */
    public void update(STerrain terrain) {
        albedo = ObjectLoader.resolveByName(albedoTexture, albedo);
        normalMap = ObjectLoader.resolveByName(normalTexture, normalMap);
    }

    public Texture2 getAlbedo() {
        return albedo;
    }

    public Texture2 getNormalMap() {
        return normalMap;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * The copy keeps the guid, so it reads the same weight map; textures are resolved again on
     * its first update.
     */
    @Override
    public TerrainLayer clone() {
        TerrainLayer clone = new TerrainLayer(guid == null ? null : guid.clone(), albedoTexture, useAs, scaleX);
        clone.normalTexture = normalTexture;
        clone.scaleY = scaleY;
        return clone;
    }
}
