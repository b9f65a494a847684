/*
 * Holds an atlas material's settings and feeds them to its shader: two textures, a diffuse color,
 * an alpha cutout, a minimal light level and a fog switch. prepare turns the fields into boolean
 * flags on the RenderShader and clamps the cutout. bind then uploads textures and uniform values
 * for only the locations the shader declares, carrying on the texture offset from the base binder.
 * readEntries and writeEntries map the same fields to and from named, typed
 * SerializableShaderEntry records, and copy duplicates them for another binder.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import app.gl30.GlFacade;
import app.render.Renderer;
import app.shader3.AttributeLocation;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import binding.Bindable;

import texture.Texture2;

import app.ref.DefaultTextures;

import math.MathUtil;

import shader.ShaderProgram;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The Order idx values rank the settings, from alphaCutout at -1 up to enableFog at 8.
 */
@Bindable
public class AtlasBinder extends ShaderBinder {

    //Keys
    public static final String ALBEDO_FLAG_KEY = "hasAlbedo";
    /**
     * prepare sets this flag to whether alphaCutout is above zero, so a cutout of exactly 0 turns
     * the test off.
     */
    public static final String ALPHA_CUTOUT_FLAG_KEY = "enableAlphaCutout";

    /**
     * prepare sets this flag true only when lightMap is non-null, although bind binds the fallback
     * texture for a light map that is set but not renderable.
     */
    public static final String LIGHT_FLAG_KEY = "hasLight";

    /**
     * prepare copies the enableFog field straight into this flag, without testing it the way the
     * other flags are tested.
     */
    public static final String FOG_FLAG_KEY = "enableFog";

    //Textures
    @Order(idx = 1)
    public Texture albedo;


    /**
     * When this is null, hasLight is false. When it is set but not renderable, bind uses
     * DefaultTextures.fallback in its place.
     */
    @Order(idx = 6)
    public Texture lightMap;

    //Values
    @Order(idx = -1)
    public float alphaCutout = 0.05f;

    /**
     * bind uploads it as four floats, one per channel including alpha, read through the getFloat
     * accessors.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * bind uploads this only when the shader declares a minimalLight uniform.
     */
    @Order(idx = 7)
    public float minimalLight = 0.1f;

    @Order(idx = 8)
    public boolean enableFog = false;


    //Uniform keys
    public final AttributeLocation albedoKey = new AttributeLocation("albedo");
    /**
     * bind checks each key with isPresent before using its location, so a shader that lacks a
     * uniform just skips that upload. The cutout key's uniform is named u_alphaCutout, unlike the
     * others, which share their field names.
     */
    public final AttributeLocation lightMapKey = new AttributeLocation("lightMap");

    public final AttributeLocation minimalLightKey = new AttributeLocation("minimalLight");
    public final AttributeLocation diffuseKey = new AttributeLocation("diffuse");
    public final AttributeLocation alphaCutoutKey = new AttributeLocation("u_alphaCutout");

    public Field[] cachedFields = null;


    public AtlasBinder() {
        super();
    }

    /**
     * Starts from the offset returned by the base binder, and each bindTexture call returns the
     * offset that the next binding uses. For example, if super.bind returns 2 and both texture
     * locations exist, albedo is bound at 2 and lightMap at whatever offset that first call
     * returned. The final value is handed back to the caller.
     */
    @Override
    public int bind(Material material, ShaderProgram shader, int bindingOffset, ShaderUniforms uniforms) {

        int offset = super.bind(material, shader, bindingOffset, uniforms);

        //Uniforms
        if (albedoKey.isPresent(shader)) {
            // A null or non-renderable albedo is replaced by DefaultTextures.fallback, so the
            // sampler still receives a texture.
            offset = Renderer.bindTexture(offset, Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.fallback, albedoKey.getLocation());
        }
        if (lightMapKey.isPresent(shader)) {
            offset = Renderer.bindTexture(offset, Texture.isRenderable(lightMap) ? lightMap.instance : DefaultTextures.fallback, lightMapKey.getLocation());
        }

        if (diffuseKey.isPresent(shader)) {
            GlFacade.uniform4f(diffuseKey.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // The value sent lies between 0 and 1 only if prepare, which clamps it, ran before this.
        if (alphaCutoutKey.isPresent(shader)) {
            GlFacade.uniform1f(alphaCutoutKey.getLocation(), alphaCutout);
        }

        // enableFog is not uploaded here; it reaches the shader only as the flag set in
        // prepare.
        if (minimalLightKey.isPresent(shader)) {
            GlFacade.uniform1f(minimalLightKey.getLocation(), minimalLight);
        }

        return offset;
    }

    /**
     * The new binder shares both Texture references with this one, but its diffuse comes from
     * diffuse.copy() instead of the same field reference.
     */
    @Override
    public ShaderBinder copy() {

        AtlasBinder copy = new AtlasBinder();

        copy.albedo = albedo;

        copy.lightMap = lightMap;

        copy.alphaCutout = alphaCutout;
        copy.enableFog = enableFog;
        copy.diffuse = diffuse.copy();
        copy.minimalLight = minimalLight;

        return copy;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }

    /**
     * The flags are computed from the fields as they stand before the clamp at the end. For
     * example, a cutout of -0.2 gives enableAlphaCutout false and is then stored as 0, and a
     * cutout of 1.5 gives true and is stored as 1.
     */
    @Override
    public void prepare(RenderShader renderShader) {
        super.prepare(renderShader);

        // Only tests for null, so a non-null but unrenderable albedo still sets the flag true
        // while bind uploads the fallback texture.
        renderShader.setUniformBool(ALBEDO_FLAG_KEY, this.albedo != null);

        renderShader.setUniformBool(ALPHA_CUTOUT_FLAG_KEY, this.alphaCutout > 0f);

        renderShader.setUniformBool(LIGHT_FLAG_KEY, this.lightMap != null);


        renderShader.setUniformBool(FOG_FLAG_KEY, this.enableFog);

        // Clamps with bounds 0 and 1 and stores the result back, so prepare changes the field
        // itself.
        alphaCutout = MathUtil.clamp(0f, alphaCutout, 1f);
    }

    /**
     * A field is overwritten only when an entry is found with both the matching name and type
     * name, so absent entries keep the current values. A color or texture also needs a non-null
     * decoded value before it replaces the field.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {

        final String diffuseName = "diffuse";
        final String diffuseTypeName = "Color";

        final String alphaName = "alphaCutout";
        final String alphaTypeName = "Float";

        final String minimalLightName = "minimalLight";
        final String minimalLightTypeName = "Float";

        final String fogName = "enableFog";
        final String fogTypeName = "Boolean";

        final String albedoName = "albedo";
        final String albedoTypeName = "Texture";

        final String lightMapName = "lightMap";
        final String lightMapTypeName = "Texture";


        SerializableShaderEntry alphaTestEntry = SerializableShaderEntry.find(alphaName, alphaTypeName, entries);
        if (alphaTestEntry != null) {
            alphaCutout = SerializableShaderEntry.getFloat(alphaTestEntry);
        }


        SerializableShaderEntry minimalLightEntry = SerializableShaderEntry.find(minimalLightName, minimalLightTypeName, entries);
        if (minimalLightEntry != null) {
            minimalLight = SerializableShaderEntry.getFloat(minimalLightEntry);
        }


        SerializableShaderEntry enableFogEntry = SerializableShaderEntry.find(fogName, fogTypeName, entries);
        if (enableFogEntry != null) {
            enableFog = SerializableShaderEntry.getBoolean(enableFogEntry);
        }

        // An entry named "color" is consulted only when no "diffuse" entry exists at all. If a
        // "diffuse" entry exists but decodes to null, the fallback is not tried and diffuse stays
        // unchanged.
        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.find(diffuseName, diffuseTypeName, entries);
        if (diffuseEntry != null) {
            ColorINT col = SerializableShaderEntry.getColor(diffuseEntry);
            if (col != null) {
                this.diffuse = col.getRuntimeColor();
            }
        } else {//Fallback key
            diffuseEntry = SerializableShaderEntry.find("color", diffuseTypeName, entries);
            if (diffuseEntry != null) {
                ColorINT col = SerializableShaderEntry.getColor(diffuseEntry);
                if (col != null) {
                    this.diffuse = col.getRuntimeColor();
                }
            }
        }

        // Reads the "texture" name the same way, only when no "albedo" entry is found.
        SerializableShaderEntry albedoEntry = SerializableShaderEntry.find(albedoName, albedoTypeName, entries);
        if (albedoEntry != null) {
            Texture2 albedo = SerializableShaderEntry.getTexture(albedoEntry);
            if (albedo != null) {
                this.albedo = albedo.getRuntimeTexture();
            }
        } else {//Fallback key
            albedoEntry = SerializableShaderEntry.find("texture", albedoTypeName, entries);
            if (albedoEntry != null) {
                Texture2 albedo = SerializableShaderEntry.getTexture(albedoEntry);
                if (albedo != null) {
                    this.albedo = albedo.getRuntimeTexture();
                }
            }
        }


        // Unlike diffuse and albedo, the light map has no fallback name.
        SerializableShaderEntry lightmapEntry = SerializableShaderEntry.find(lightMapName, lightMapTypeName, entries);
        if (lightmapEntry != null) {
            Texture2 lightmap = SerializableShaderEntry.getTexture(lightmapEntry);
            if (lightmap != null) {
                this.lightMap = lightmap.getRuntimeTexture();
            }
        }


    }

    /**
     * Finds or creates one entry per field and writes the current value into it. It then replaces
     * the list's contents with just those six entries, so entries for any other names are dropped,
     * and the order becomes fog, minimal light, cutout, diffuse, albedo, light map.
     */
    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {

        final String diffuseName = "diffuse";
        final String diffuseTypeName = "Color";

        final String alphaName = "alphaCutout";
        final String alphaTypeName = "Float";

        final String minimalLightName = "minimalLight";
        final String minimalLightTypeName = "Float";

        final String fogName = "enableFog";
        final String fogTypeName = "Boolean";

        final String albedoName = "albedo";
        final String albedoTypeName = "Texture";

        final String lightMapName = "lightMap";
        final String lightMapTypeName = "Texture";


        List<SerializableShaderEntry> collectionList = new ArrayList<>();

        SerializableShaderEntry fogEntry = SerializableShaderEntry.findOrCreate(fogName, fogTypeName, entries);
        collectionList.add(fogEntry);
        SerializableShaderEntry.setBoolean(fogEntry, enableFog);

        SerializableShaderEntry minimalLightEntry = SerializableShaderEntry.findOrCreate(minimalLightName, minimalLightTypeName, entries);
        collectionList.add(minimalLightEntry);
        SerializableShaderEntry.setFloat(minimalLightEntry, this.minimalLight);

        SerializableShaderEntry alphaTestEntry = SerializableShaderEntry.findOrCreate(alphaName, alphaTypeName, entries);
        collectionList.add(alphaTestEntry);
        SerializableShaderEntry.setFloat(alphaTestEntry, this.alphaCutout);

        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.findOrCreate(diffuseName, diffuseTypeName, entries);
        collectionList.add(diffuseEntry);
        SerializableShaderEntry.setColor(diffuseEntry, this.diffuse.instance);

        SerializableShaderEntry albedoEntry = SerializableShaderEntry.findOrCreate(albedoName, albedoTypeName, entries);
        collectionList.add(albedoEntry);
        SerializableShaderEntry.setTexture(albedoEntry, albedo);


        SerializableShaderEntry lightmapEntry = SerializableShaderEntry.findOrCreate(lightMapName, lightMapTypeName, entries);
        collectionList.add(lightmapEntry);
        SerializableShaderEntry.setTexture(lightmapEntry, this.lightMap);


        // Clearing has to come after every findOrCreate call, because those calls search the
        // incoming list for existing entries to reuse.
        entries.clear();
        entries.addAll(collectionList);

    }


}
