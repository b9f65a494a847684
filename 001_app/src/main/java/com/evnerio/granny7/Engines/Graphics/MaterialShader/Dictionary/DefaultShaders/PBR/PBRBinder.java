/*
 * Drives a physically based material's shading from editable textures, colours, scalars and
 * per-map UV tiling and offsets. prepare runs per shader. It bakes the alpha map's red channel
 * into a copy of the albedo when both maps are writable, and sets boolean feature uniforms from
 * the maps present and the current world's light settings. bind then places each map in
 * consecutive texture units and uploads the numeric uniforms, using the baked surface in place of
 * the albedo once it is loaded. readEntries and writeEntries move every setting to and from a list
 * of named, typed entries, and the nested UVs class handles its vectors by reflecting over its own
 * fields.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import binding.Bindable;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import app.ref.DefaultTextures;
import editor.EditorHidden;
import app.scene2.EngineState;
import exceptions.EntryNotFoundException;
import app.gl30.GlFacade;
import math.MathUtil;
import app.render.Renderer;
import shader.ShaderProgram;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import texture.GlTextureSurface;
import texture.Texture2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps left null fall back to default textures in bind and clear their has-flags in prepare, so
 * each map is optional.
 */
@Bindable
public class PBRBinder extends ShaderBinder {
 //TEXTURES
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 2)
    @EditorHidden
    public Texture normal;
    @Order(idx = 3)
    @EditorHidden
    public Texture roughness;
    @Order(idx = 6)
    @EditorHidden
    public Texture ao;
    @Order(idx = 10)
    @EditorHidden
    public Texture emissive;
    @Order(idx = 7)
    @EditorHidden
    public Texture height;
    @Order(idx = 11)
    @EditorHidden
    public Texture alpha;
    /**
     * When false, prepare turns off the normal and roughness flags and usesLighting reports false,
     * whatever maps are assigned.
     */
    @Order(idx = -3)
    public boolean receiveLight = true;
    /**
     * A value above zero turns the cutout flag on; prepare then clamps it to the range 0 to 1
     * before bind uploads it.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    /**
     * A slider with a range of 0 to 1; copy, readEntries and writeEntries only move its current
     * value.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0f, 1f);
    /**
     * bind divides this by 100 for the height scale, and prepare clears the height flag when it is
     * exactly zero.
     */
    @Order(idx = 8)
    public float heightIntensity = 1f;
    @Order(idx = 9)
    public boolean discardEdges = false;
    /**
     * Added to the alpha map's red channel during baking, so with the default 0.5 no baked pixel
     * ends up below 0.5 alpha.
     */
    @Order(idx = 12)
    public float minimalAlphaIntensity = 0.5f;
    /**
     * World sets the world-UV shader flag in prepare; any other source leaves it off.
     */
    @Order(idx = 13)
    public UvSource uvSource = UvSource.Vertex;
    /**
     * Uploaded only when the shader declares the uvSize uniform.
     */
    @Order(idx = 14)
    public float uvSize = 1f;
    @Order(idx = 99)
    public UVs uv = new UVs();
    /**
     * The alpha and albedo references that alphaSurface was last baked from, compared by identity
     * in prepare to decide whether to rebuild it.
     */
    public Texture cachedAlpha,cachedAlbedo;
    /**
     * Baked albedo-plus-alpha texture, or null when there is nothing to bake or its source maps
     * changed.
     */
    public GlTextureSurface alphaSurface = null;
    /**
     * Minimal alpha used for the current bake; on the writable path a change to
     * minimalAlphaIntensity forces a rebake.
     */
    public float cachedMinimalAlpha = 0;
    public Field[] reflectedFields = null;
    /**
     * Picks which coordinates the shader samples with; it is stored by constant name, so renaming
     * a constant breaks saved entries.
     */
    public enum UvSource{
        Vertex,World
    }
    /**
     * Each bound map takes the unit returned by the previous bindTexture call, starting from the
     * unit the base binder returns, and the next free unit is returned to the caller.
     */
    @Override
    public int bind(Material material, ShaderProgram shader, int textureUnit, ShaderUniforms uniforms) {
        textureUnit = super.bind(material, shader, textureUnit, uniforms);
        if(uniforms.albedoMap.isPresent(shader)) {
            // Prefers the baked alpha surface, then a renderable albedo, then plain white, so an
            // untextured material shows its diffuse colour unchanged.
            Texture2 tex = Texture2.isLoaded(alphaSurface) ? alphaSurface : (Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white);
            textureUnit = Renderer.bindTexture(textureUnit, tex, uniforms.albedoMap.getLocation());
        }
        // A missing normal, roughness, emissive or height map falls back to black and a missing ao
        // map to white, which leaves the surface unchanged wherever the shader multiplies by ao.
        if(uniforms.normalMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit, Texture.isRenderable(normal) && isEnabled() ? normal.instance : DefaultTextures.black, uniforms.normalMap.getLocation());
        }
        if(uniforms.roughnessMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit, Texture.isRenderable(roughness) && isEnabled()? roughness.instance : DefaultTextures.black, uniforms.roughnessMap.getLocation());
        }
        // No metallic map field exists, so this slot always receives black, in line with the
        // metallic flag that prepare always turns off.
        if(uniforms.metallicMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit,DefaultTextures.black, uniforms.metallicMap.getLocation());
        }
        if(uniforms.emissiveMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit, Texture.isRenderable(emissive) && isEnabled() ? emissive.instance : DefaultTextures.black, uniforms.emissiveMap.getLocation());
        }
        if(uniforms.aoMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit, Texture.isRenderable(ao) && isEnabled() ? ao.instance : DefaultTextures.white, uniforms.aoMap.getLocation());
        }
        if(uniforms.heightMap.isPresent(shader)) {
            textureUnit = Renderer.bindTexture(textureUnit, Texture.isRenderable(height) && isEnabled() ? height.instance : DefaultTextures.black, uniforms.heightMap.getLocation());
        }

        if(uniforms.heightScale.isPresent(shader)) {
            // For example, a heightIntensity of 1 uploads 0.01 and 100 uploads 1.
            GlFacade.uniform1f(uniforms.heightScale.getLocation(), heightIntensity / 100f);
        }

        if (uniforms.diffuseColor.isPresent(shader)) {
            GlFacade.uniform4f(uniforms.diffuseColor.getLocation(),
                    diffuse.getFloatRed(),
                    diffuse.getFloatGreen(),
                    diffuse.getFloatBlue(),
                    diffuse.getFloatAlpha()
            );
        }
        // Tiling and offset pairs are read from the UVs vectors, so each map can be scaled and
        // shifted on its own.
        if (uniforms.albedoTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.albedoTiling.getLocation(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if (uniforms.albedoOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.albedoOffset.getLocation(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }
        if (uniforms.normalTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.normalTiling.getLocation(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }
        if (uniforms.normalOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.normalOffset.getLocation(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }
        if (uniforms.roughnessTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.roughnessTiling.getLocation(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }
        if (uniforms.roughnessOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.roughnessOffset.getLocation(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }
        if (uniforms.metallicTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.metallicTiling.getLocation(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }
        if (uniforms.metallicOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.metallicOffset.getLocation(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }
        if (uniforms.aoTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.aoTiling.getLocation(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }
        if (uniforms.aoOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.aoOffset.getLocation(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }
        if (uniforms.emissiveTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.emissiveTiling.getLocation(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }
        if (uniforms.emissiveOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.emissiveOffset.getLocation(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }
        if (uniforms.heightTiling.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if (uniforms.heightOffset.isPresent(shader)) {
            GlFacade.uniform2f(uniforms.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }
        if (uniforms.alphaCutout.isPresent(shader)) {
            GlFacade.uniform1f(uniforms.alphaCutout.getLocation(), alphaCutout);
        }
        // This uniform is held as a plain location number, and a negative value means the shader
        // does not use it.
        if (uniforms.specularIntensity >= 0) { GlFacade.uniform1f(uniforms.specularIntensity, specular.getValue()); }
        if (uniforms.uvSize.isPresent(shader)) {GlFacade.uniform1f(uniforms.uvSize.getLocation(), uvSize);}
        return textureUnit;
    }

    /**
     * Textures are shared by reference, while the colour, slider value and UV vectors get fresh
     * instances, so editing the copy's colour or UVs does not touch this binder; the bake cache is
     * not carried over.
     */
    @Override
    public ShaderBinder copy() {
        PBRBinder copy = new PBRBinder();
        copy.albedo = albedo;
        copy.diffuse = diffuse.copy();
        copy.normal = normal;
        copy.roughness = roughness;
        copy.ao = ao;
        copy.emissive = emissive;
        copy.height = height;
        copy.alphaCutout = alphaCutout;
        copy.heightIntensity = heightIntensity;
        copy.discardEdges = discardEdges;
        copy.alpha = alpha;
        copy.receiveLight = receiveLight;
        copy.specular.setValue(specular.getValue());
        copy.minimalAlphaIntensity = minimalAlphaIntensity;
        copy.uvSource = uvSource;
        copy.uvSize = uvSize;
        copy.uv = uv.copy();
        return copy;
    }

    /**
     * Asks the UVs first; a name that matches no UV field throws there and is passed on to the
     * base binder instead.
     */
    @Override
    public Vector2 getVector(String uniformName) {
        try {
            Vector2 native2 = uv.getVector(uniformName);
            if (native2 != null) {
                return native2;
            }
        } catch (Exception ignored) {
            return super.getVector(uniformName);
        }
        // Reached only when a matching UV field's vector is null.
        return null;
    }

    /**
     * Names of the boolean uniforms that prepare writes; the light and fog names depend on the
     * current world being set.
     */
    public static final String
            HAS_ALBEDO = "hasAlbedo",
            HAS_NORMAL = "hasNormal",
            HAS_ROUGHNESS = "hasRoughness",
            HAS_METALLIC = "hasMetallic",
            HAS_AO = "hasAO",
            HAS_EMISSIVE = "hasEmissive",
            ENABLE_ALPHA_CUTOUT = "enableAlphaCutout",
            RECEIVE_LIGHT = "receiveLight",
            HAS_HEIGHT = "hasHeight",
            DISCARD_EDGES = "discardEdges",
            USE_WORLD_UV = "useWorldUV",
            ENABLE_GGX = "enableGGX",
            ENABLE_BRDF = "enableBRDF",
            ENABLE_DOT_SPECULAR = "enableDotSpecular",
            ENABLE_TONEMAP = "enableTonemap",
            ENABLE_UNCHARTED2 = "enableUncharted2",
            ENABLE_ACES = "enableACES",
            ENABLE_FOG = "enableFog",
            FOG_SQRT = "fogSQRT";
    /**
     * Reset at the start of each prepare and set only when both alpha and albedo are assigned but
     * at least one cannot be written.
     */
    public boolean texturesNotWritable = false;
    @Override
    public void prepare(RenderShader shader) {
        super.prepare(shader);
        texturesNotWritable = false;
        // Baking needs both maps; if either is missing, the final branch drops the surface and the
        // cached references.
        if(alpha != null && albedo != null){
            if(alpha.isWritable() && albedo.isWritable()){
                // Any change of map reference, or of the minimal alpha value, throws away the old
                // bake so the next block rebuilds it.
                if(cachedAlpha != this.alpha || cachedAlbedo != this.albedo || cachedMinimalAlpha != minimalAlphaIntensity){
                    alphaSurface = null;
                }
                if(alphaSurface == null){
                    cachedAlpha = this.alpha;
                    cachedAlbedo = albedo;
                    cachedMinimalAlpha = minimalAlphaIntensity;
                    // The surface takes the smaller size on each axis, e.g. a 256x256 alpha map
                    // with a 512x512 albedo gives a 256x256 surface.
                    int w = MathUtil.min(this.alpha.getWidth(), albedo.getWidth());
                    int h = MathUtil.min(this.alpha.getHeight(), albedo.getHeight());
                    alphaSurface = new GlTextureSurface(w, h);
                    // Bake the alpha map's red channel into the albedo's alpha channel
                    for (int x = 0; x < w; x++) {
                        // Normalised coordinates let both maps be sampled at the same relative
                        // spot even when their sizes differ: in the 256 versus 512 case, x = 128
                        // gives 0.5, which reads albedo column 256 and alpha column 128.
                        float xP = (float)x / (float)w;
                        for (int y = 0; y < h; y++) {
                            float yP = (float)y / (float)h;
                            Color pixel = albedo.getPixel((int) (albedo.getWidth() * xP), (int) (albedo.getHeight() * yP));
                            Color aTex = alpha.getPixel((int) (alpha.getWidth() * xP), (int) (alpha.getHeight() * yP));
                            // For example, red 0.3 plus minimal 0.5 gives alpha 0.8, while red 0.7
                            // gives 1.2, which clamps to 1.
                            float pixAlpha = MathUtil.clamp01((aTex.getFloatRed()) + (minimalAlphaIntensity));
                            pixel.setFloatAlpha(pixAlpha);
                            alphaSurface.setPixel(x,y, pixel.instance);
                        }
                    }
                    // Uploaded once per bake; the loop writes every pixel first, so the texture
                    // sent to the GPU is complete.
                    alphaSurface.upload();
                }
            } else {
                // Either map being unwritable raises this flag. alphaSurface is kept only while it
                // was baked from these same maps.
                texturesNotWritable = true;
                if(cachedAlpha != this.alpha || cachedAlbedo != this.albedo){
                    alphaSurface = null;
                }
            }
        } else {
            // Dropping the cached references too means that assigning the same maps again later
            // starts a fresh bake.
            alphaSurface = null;
            cachedAlpha = null;
            cachedAlbedo = null;
        }
        // Reloads a surface kept from an earlier call whose texture is no longer loaded, which can
        // happen on either of the writable and unwritable paths.
        if(alphaSurface != null && !alphaSurface.isLoaded()){
            alphaSurface.upload();
        }
        // Albedo's flag depends only on the field being set, unlike the other maps, which also
        // need isEnabled and in some cases receiveLight.
        shader.setUniformBool(HAS_ALBEDO, albedo != null);
        // Normal and roughness also need receiveLight, so an unlit material ignores them even when
        // assigned.
        shader.setUniformBool(HAS_NORMAL, normal != null && receiveLight && isEnabled());
        shader.setUniformBool(HAS_ROUGHNESS, roughness != null && receiveLight && isEnabled());
        shader.setUniformBool(HAS_METALLIC, false);
        shader.setUniformBool(HAS_AO, ao != null && isEnabled());
        shader.setUniformBool(HAS_EMISSIVE, emissive != null && isEnabled());
        // Read before the clamp at the end of this method, so a negative value turns the flag off,
        // and a value such as 1.5 turns it on and is then stored as 1.
        shader.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0f);
        shader.setUniformBool(RECEIVE_LIGHT, receiveLight);
        // A height map with zero intensity counts as absent.
        shader.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0 && isEnabled());
        shader.setUniformBool(DISCARD_EDGES, discardEdges);
        shader.setUniformBool(USE_WORLD_UV, uvSource == UvSource.World);
        World world = EngineState.currentWorld;
        // With no current world, none of the specular, tonemap or fog flags are written by this
        // call.
        if(world != null) {
            LigthSettings settings = world.getLightSettings();
            // BRDF_GGX sets both the GGX and the BRDF flags; Simple sets only the dot-specular
            // flag.
            shader.setUniformBool(ENABLE_GGX, settings.specularModeV3 == LigthSettings.SpecularMode.GGX
                    || settings.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_BRDF, settings.specularModeV3 == LigthSettings.SpecularMode.BRDF
                    || settings.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_DOT_SPECULAR, settings.specularModeV3 == LigthSettings.SpecularMode.Simple);
            // Any mode other than Disabled enables tonemapping, and only Uncharted2 and ACES also
            // set their own flags.
            shader.setUniformBool(ENABLE_TONEMAP, settings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(ENABLE_UNCHARTED2, settings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(ENABLE_ACES, settings.tonemapV2 == LigthSettings.TonemapMode.ACES);
            // Fog counts as enabled only when it is switched on and its colour has some alpha; a
            // fully transparent fog colour disables it.
            shader.setUniformBool(ENABLE_FOG, settings.enableFog && settings.fogColor.getAlphaFloat() > 0f);
            shader.setUniformBool(FOG_SQRT, settings.fogType == LigthSettings.FogType.LinearSqrt);
        }
        alphaCutout = MathUtil.clamp(0f, alphaCutout, 1f);
    }
    /**
     * True only for a lit material with at least one of normal, roughness, emissive or height
     * assigned; an albedo or ao map alone does not need lighting.
     */
    @Override
    public boolean usesLighting() {
        if (!isEnabled()) {
            return false;
        }
        if (!receiveLight) {
            return false;
        }
        if (normal != null) {
            return true;
        }
        if (roughness != null) {
            return true;
        }
        if (emissive != null) {
            return true;
        }
        return height != null;
    }

    /**
     * Entries are matched by name and type; any that are missing or hold null leave the current
     * field value unchanged.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry discardEdges = SerializableShaderEntry.find(DISCARD_EDGES, "Boolean", entries);
        if (discardEdges != null) {
            this.discardEdges = SerializableShaderEntry.getBoolean(discardEdges);
        }
        SerializableShaderEntry receiveLight = SerializableShaderEntry.find(RECEIVE_LIGHT, "Boolean", entries);
        if (receiveLight != null) {
            this.receiveLight = SerializableShaderEntry.getBoolean(receiveLight);
        }
        SerializableShaderEntry alphaCutout = SerializableShaderEntry.find("alphaCutout", "Float", entries);
        if (alphaCutout != null) {
            this.alphaCutout = SerializableShaderEntry.getFloat(alphaCutout);
        }
        SerializableShaderEntry minAlpha = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", entries);
        if (minAlpha != null) {
            this.minimalAlphaIntensity = SerializableShaderEntry.getFloat(minAlpha);
        }

        SerializableShaderEntry specularIntensity = SerializableShaderEntry.find("specularIntensity", "Float", entries);
        if (specularIntensity != null) {
            this.specular.setValue(SerializableShaderEntry.getFloat(specularIntensity));
        }
        // The colour is read from "diffuse" when that entry exists; "color" is consulted only when
        // it does not.
        SerializableShaderEntry albedo = SerializableShaderEntry.find("diffuse", "Color", entries);
        if (albedo != null) {
            ColorINT color = SerializableShaderEntry.getColor(albedo);
            if (color != null) {
                this.diffuse = color.getRuntimeColor();
            }
        } else {
            albedo = SerializableShaderEntry.find("color", "Color", entries);
            if (albedo != null) {
                ColorINT color = SerializableShaderEntry.getColor(albedo);
                if (color != null) {
                    this.diffuse = color.getRuntimeColor();
                }
            }
        }

        // In the same way, "texture" is used only when no "albedo" texture entry exists.
        albedo = SerializableShaderEntry.find("albedo", "Texture", entries);
        if (albedo != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(albedo);
            if (tex != null) {
                this.albedo = tex.getRuntimeTexture();
            }
        } else {
            albedo = SerializableShaderEntry.find("texture", "Texture", entries);
            if (albedo != null) {
                Texture2 tex = SerializableShaderEntry.getTexture(albedo);
                if (tex != null) {
                    this.albedo = tex.getRuntimeTexture();
                }
            }
        }
        SerializableShaderEntry normal = SerializableShaderEntry.find("normalMap", "Texture", entries);
        if (normal != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(normal);
            if (tex != null) {
                this.normal = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry roughness = SerializableShaderEntry.find("roughnessMap", "Texture", entries);
        if (roughness != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(roughness);
            if (tex != null) {
                this.roughness = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry ao = SerializableShaderEntry.find("aoMap", "Texture", entries);
        if (ao != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(ao);
            if (tex != null) {
                this.ao = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry emissive = SerializableShaderEntry.find("emissiveMap", "Texture", entries);
        if (emissive != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(emissive);
            if (tex != null) {
                this.emissive = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry height = SerializableShaderEntry.find("heightMap", "Texture", entries);
        if (height != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(height);
            if (tex != null) {
                this.height = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry alpha = SerializableShaderEntry.find("alphaMap", "Texture", entries);
        if (alpha != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(alpha);
            if (tex != null) {
                this.alpha = tex.getRuntimeTexture();
            }
        }
        SerializableShaderEntry heightIntensity = SerializableShaderEntry.find("heightIntensity", "Float", entries);
        if (heightIntensity != null) {
            this.heightIntensity = SerializableShaderEntry.getFloat(heightIntensity);
        }
        SerializableShaderEntry uvSource = SerializableShaderEntry.find("uvSource", "String", entries);
        if (uvSource != null) {
            // valueOf throws IllegalArgumentException for a stored string that is not exactly
            // Vertex or World.
            this.uvSource = UvSource.valueOf(SerializableShaderEntry.getString(uvSource));
        }
        SerializableShaderEntry uvSize = SerializableShaderEntry.find("uvSize", "Float", entries);
        if (uvSize != null) {
            this.uvSize = SerializableShaderEntry.getFloat(uvSize);
        }
        // UV vectors are read last, each matched by its own field name.
        this.uv.readEntries(entries);
    }

    /**
     * Existing entries are reused through findOrCreate and collected in a fixed order, then the
     * list is replaced with that collection, so entries this binder does not write are removed
     * from it.
     */
    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {
        List<SerializableShaderEntry> out = new ArrayList<>();
        SerializableShaderEntry discardEdges = SerializableShaderEntry.findOrCreate(DISCARD_EDGES, "Boolean", entries);
        out.add(discardEdges);
        SerializableShaderEntry.setBoolean(discardEdges, this.discardEdges);
        SerializableShaderEntry receiveLight = SerializableShaderEntry.findOrCreate(RECEIVE_LIGHT, "Boolean", entries);
        out.add(receiveLight);
        SerializableShaderEntry.setBoolean(receiveLight, this.receiveLight);
        SerializableShaderEntry alphaCutout = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
        out.add(alphaCutout);
        SerializableShaderEntry.setFloat(alphaCutout, this.alphaCutout);
        SerializableShaderEntry minAlpha = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", entries);
        out.add(minAlpha);
        SerializableShaderEntry.setFloat(minAlpha, this.minimalAlphaIntensity);
        SerializableShaderEntry specularIntensity = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", entries);
        out.add(specularIntensity);
        SerializableShaderEntry.setFloat(specularIntensity, this.specular.getValue());
        // The colour is written only under "diffuse" and the albedo texture only under "albedo",
        // so the "color" and "texture" names that readEntries accepts are not written back.
        SerializableShaderEntry albedo = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
        out.add(albedo);
        SerializableShaderEntry.setColor(albedo, this.diffuse.instance);
        albedo = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
        out.add(albedo);
        SerializableShaderEntry.setTexture(albedo, this.albedo);

        SerializableShaderEntry normal = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entries);
        out.add(normal);
        SerializableShaderEntry.setTexture(normal, this.normal);
        SerializableShaderEntry roughness = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entries);
        out.add(roughness);
        SerializableShaderEntry.setTexture(roughness, this.roughness);
        SerializableShaderEntry ao = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entries);
        out.add(ao);
        SerializableShaderEntry.setTexture(ao, this.ao);
        SerializableShaderEntry emissive = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", entries);
        out.add(emissive);
        SerializableShaderEntry.setTexture(emissive, this.emissive);
        SerializableShaderEntry height = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
        out.add(height);
        SerializableShaderEntry.setTexture(height, this.height);
        SerializableShaderEntry alpha = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", entries);
        out.add(alpha);
        SerializableShaderEntry.setTexture(alpha, this.alpha);

        SerializableShaderEntry heightIntensity = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
        out.add(heightIntensity);
        SerializableShaderEntry.setFloat(heightIntensity, this.heightIntensity);

        SerializableShaderEntry uvSource = SerializableShaderEntry.findOrCreate("uvSource", "String", entries);
        out.add(uvSource);
        // Written by constant name so that readEntries can turn it back into the enum with
        // valueOf.
        SerializableShaderEntry.setString(uvSource, this.uvSource.toString());
        SerializableShaderEntry uvSize = SerializableShaderEntry.findOrCreate("uvSize", "Float", entries);
        out.add(uvSize);
        SerializableShaderEntry.setFloat(uvSize, this.uvSize);
        // Looks up entries in the old list but appends to out, so UV entries follow the fields
        // above.
        this.uv.writeEntries(entries, out);

        // Clearing must come after every findOrCreate call, since those calls look up existing
        // entries in this same list.
        entries.clear();
        entries.addAll(out);
    }

    /**
     * Writes to the matching UV field, and hands any name that UVs rejects to the base binder.
     */
    @Override
    public void setVector(String uniform, Vector2 vector) {
        try {
            uv.setVector(uniform, vector);
        } catch (Exception ignored) {
            super.setVector(uniform, vector);
        }
    }

    /**
     * Returns true here, so every isEnabled guard in this class passes unless a subclass overrides
     * it.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Each method in this class loops over getDeclaredFields, so any field added here is copied,
     * looked up and serialized automatically and must hold a JAVARuntime.Vector2.
     */
    @Bindable
    public static class UVs {
        /**
         * Tiling vectors start at 1, which leaves each map at its natural scale.
         */
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();
        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();
        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();
        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();
        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Copies each field reflectively and gives vector fields their own copy, so the new set
         * shares no vector instances with this one.
         */
        public UVs copy() {
            UVs out = new UVs();
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    Object o = field.get(this);
                    if (o instanceof JAVARuntime.Vector2) {
                        o = ((JAVARuntime.Vector2) o).copy();
                    }
                    field.set(out, o);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return out;
        }

        // Looks up a UV field by its name, ignoring case
        public Vector2 getVector(String uniformName) {
            // A name such as "albedotilling" matches albedoTilling, and the method returns the
            // runtime vector's instance rather than the wrapper.
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equalsIgnoreCase(uniformName)) {
                    try {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                        return value.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Thrown when no field matches, which the outer binder's getVector catches in order to
            // try the base binder.
            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + uniformName);
        }


        /**
         * Each field is restored from a Vector2 entry with its exact field name; fields with no
         * entry keep their current vectors.
         */
        public void readEntries(List<SerializableShaderEntry> entries) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", entries);
                if (entry != null) {
                    Vector2 v2 = SerializableShaderEntry.getVector2(entry);
                    if (v2 != null) {
                        try {
                            field.set(this, v2.getNativeVector());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Entries are found or created in entries under each field name, but only those for
         * non-null fields are added to out.
         */
        public void writeEntries(List<SerializableShaderEntry> entries, List<SerializableShaderEntry> out) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", entries);
                try {
                    JAVARuntime.Vector2 v2 = (JAVARuntime.Vector2) field.get(this);
                    if (v2 != null) {
                        SerializableShaderEntry.setVector2(entry, v2.instance);
                        out.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Replaces the first field whose name matches, ignoring case, and returns at once.
         */
        public void setVector(String uniformName, Vector2 vector) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equalsIgnoreCase(uniformName)) {
                    try {
                        field.set(this, vector.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when no field matches, or when setting the matching field failed; the outer
            // setVector catches it and falls back to the base binder.
            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + uniformName);
        }
    }
}
