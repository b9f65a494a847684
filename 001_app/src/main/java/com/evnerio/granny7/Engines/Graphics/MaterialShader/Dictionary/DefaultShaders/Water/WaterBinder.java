/*
 * Configures a water material's shader for each draw. prepare sets the boolean feature switches
 * from which maps are assigned and from the current world's light settings. When both an albedo
 * and an alpha map are writable, it also bakes them into one surface, which is cached and reused
 * while its inputs stay the same. bind then gives textures consecutive slots, using neutral
 * defaults for missing maps, and uploads colour, per-map UV tiling/offset and scalar uniforms; it
 * prefers the baked surface that prepare left, if that is loaded. readEntries and writeEntries
 * move the settings through SerializableShaderEntry lists, and copy reuses the nested UVs
 * save/load path.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Water;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render.Renderer;
import app.scene2.EngineState;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import shader.ShaderProgram;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import binding.Bindable;

import editor.EditorHidden;

import exceptions.EntryNotFoundException;

import texture.GlTextureSurface;
import texture.Texture2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import math.MathUtil;

@Bindable
public class WaterBinder extends ShaderBinder {

    /**
     * Base colour map; when alpha is also set and both are writable, prepare bakes the pair into
     * blendedSurface, and bind uses that surface in place of this texture.
     */
    @Order(idx = 1)
    public Texture albedo;

    /**
     * Tint uploaded by bind as four floats to diffuseColor; copy gives the new binder
     * diffuse.copy() rather than this same reference.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    @Order(idx = 2)
    @EditorHidden
    public Texture normal;

    @Order(idx = 3)
    @EditorHidden
    public Texture roughness;

    /**
     * Slider from 0 to 1 with default 0.8, uploaded through the integer location
     * uniforms.specularIntensity and serialized under the key "specularIntensity".
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0.0f, 1.0f);

    @Order(idx = 5)
    @EditorHidden
    public Texture metallic;

    @Order(idx = 6)
    @EditorHidden
    public Texture ao;

    @Order(idx = 7)
    @EditorHidden
    public Texture height;

    /**
     * Divided by 100 before upload, so the default 1.0 reaches the shader as 0.01; a value of
     * exactly 0 also turns the hasHeight switch off.
     */
    @Order(idx = 8)
    public float heightIntensity = 1.0f;

    /**
     * Only the red channel of this map is read; prepare adds minimalAlphaIntensity to it and
     * writes the result into the baked surface's alpha.
     */
    @Order(idx = 11)
    @EditorHidden
    public Texture alpha;

    /**
     * lastAbledo and lastAlpha are the texture references the cached blendedSurface was baked
     * from; prepare compares them by identity, not by content.
     */
    public Texture lastAbledo;

    public Texture lastAlpha;

    /**
     * Floor added to every alpha sample before clamping to 0..1: with 0.5, red 0.3 becomes 0.8 and
     * red 0.7 becomes 1.2, clamped to 1.0, so no baked texel ends up below 0.5.
     */
    @Order(idx = 12)
    public float minimalAlphaIntensity = 0.5f;

    /**
     * World turns on the useWorldUV switch; the enum name is what writeEntries stores and
     * readEntries parses.
     */
    @Order(idx = 13)
    public WaterBinder.UVSource uvSource = UVSource.Vertex;

    @Order(idx = 14)
    public float uvSize = 1.0f;

    /**
     * Gates the hasNormal, hasRoughness and hasMetallic switches and usesLighting, but not hasAO
     * or hasHeight.
     */
    @Order(idx = -3)
    public boolean receiveLight = true;

    /**
     * Any value above 0 enables the cutout switch in prepare, which then clamps this field against
     * 0 and 1 after the switch has been set.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;

    /**
     * Per-map tiling and offset pairs, uploaded one by one in bind and serialized by field name.
     */
    @Order(idx = 99)
    public WaterBinder.UVs uv = new WaterBinder.UVs();

    /**
     * Every field is a JAVARuntime.Vector2 reached by reflection over UVs.class's declared fields.
     * Entry and lookup names are therefore the Java field names, such as "albedoTilling", spelling
     * included. Tilling fields default to Vector2(1f) and offsets to the no-argument constructor.
     */
    @Bindable
    public static class UVs {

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


        public UVs() {
        }

        /**
         * Matches the field name case-insensitively and returns the wrapped instance, not the
         * runtime wrapper. If no field matches, it throws EntryNotFoundException, which getVector
         * relies on to fall back to the base binder.
         */
        public com.evnerio.granny7.Engines.Engine.Vector.Vector2 find(String name) {
            Field[] load = UVs.class.getDeclaredFields();
            for (int j = 0; j < load.length; j++) {
                Field field = load[j];
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        return ((JAVARuntime.Vector2) field.get(this)).instance;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }

        /**
         * Looks up each field under type "Vector2"; a missing entry or a null decoded vector
         * leaves that field at its current value, so partial lists are allowed.
         */
        public void load(List<SerializableShaderEntry> entries) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int j = 0; j < fields.length; j++) {
                Field field = fields[j];

                SerializableShaderEntry e = SerializableShaderEntry.find(field.getName(), "Vector2", entries);
                if (e != null) {
                    com.evnerio.granny7.Engines.Engine.Vector.Vector2 vec = SerializableShaderEntry.getVector2(e);
                    if (vec != null) {
                        try {
                            // Replaces the field's object with the native vector of the decoded
                            // value rather than writing into the existing wrapper.
                            field.set(this, vec.getNativeVector());
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Reuses an entry from existsEntries when one matches the name and type, otherwise creates
         * one. The entry is appended to entries only when the field is non-null, so a null field
         * contributes nothing.
         */
        public void save(List<SerializableShaderEntry> existsEntries, List<SerializableShaderEntry> entries) {
            Field[] load = UVs.class.getDeclaredFields();

            for (int j = 0; j < load.length; j++) {
                Field field = load[j];

                SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", existsEntries);

                try {
                    JAVARuntime.Vector2 vec = (JAVARuntime.Vector2) field.get(this);
                    if (vec != null) {
                        SerializableShaderEntry.setVector2(e, vec.instance);
                        entries.add(e);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }

        }

        /**
         * Sets the first field whose name matches case-insensitively and returns; no match throws
         * EntryNotFoundException, which setVector catches to hand the name to the base binder.
         */
        public void setByName(String name, com.evnerio.granny7.Engines.Engine.Vector.Vector2 vector2) {
            Field[] load = UVs.class.getDeclaredFields();
            for (int j = 0; j < load.length; j++) {
                Field field = load[j];
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        field.set(this, vector2.getNativeVector());
                        return;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    /**
     * Names of the boolean uniforms that prepare writes on each call.
     */
    public static final String HAS_ALBEDO = "hasAlbedo";
    public static final String HAS_NORMAL = "hasNormal";
    public static final String HAS_ROUGHNESS = "hasRoughness";
    public static final String HAS_METALLIC = "hasMetallic";
    public static final String HAS_AO = "hasAO";
    public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";
    public static final String RECEIVE_LIGHT = "receiveLight";
    public static final String HAS_HEIGHT = "hasHeight";
    public static final String USE_WORLD_UV = "useWorldUV";

    public static final String ENABLE_GGX = "enableGGX";
    public static final String ENABLE_BRDF = "enableBRDF";
    public static final String ENABLE_DOT_SPECULAR = "enableDotSpecular";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";
    public static final String ENABLE_FOG = "enableFog";
    public static final String FOG_SQRT = "fogSQRT";

    /**
     * Baked albedo-plus-alpha texture; prepare sets it to null whenever either map is missing or
     * the cache inputs change.
     */
    public GlTextureSurface blendedSurface = null;
    /**
     * Third part of the cache key, next to lastAlpha and lastAbledo; only the writable branch of
     * prepare checks it.
     */
    public float lastMinimalAlphaIntensity = 0;
    /**
     * Reset to false at the start of each prepare and set true when both maps are assigned but at
     * least one is not writable.
     */
    public boolean alphaInvalid = false;
    public Field[] cachedFields = null;

    @Override
    public int bind(Material material, ShaderProgram program, int textureSlot, ShaderUniforms uniforms) {
        // The base binder takes slots first; each bindTexture call returns the next free slot.
        // Textures therefore fill consecutive units, and only for samplers the program actually
        // declares.
        textureSlot = super.bind(material, program, textureSlot, uniforms);

        // Priority is the loaded baked surface, then a renderable albedo, then white, so a missing
        // map leaves the diffuse tint unchanged.
        if (uniforms.albedoMap.isPresent(program)) {
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    Texture2.isLoaded(blendedSurface) ? blendedSurface :
                    (Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white),

                    uniforms.albedoMap.getLocation()
            );
        }
        // Normal, roughness, metallic and height fall back to black when the map is not renderable
        // or lighting is unsupported, and AO falls back to white.
        if (uniforms.normalMap.isPresent(program)) {
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    Texture.isRenderable(normal) && supportsLighting() ? normal.instance : DefaultTextures.black,

                    uniforms.normalMap.getLocation()
            );
        }
        if (uniforms.roughnessMap.isPresent(program)) {
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    Texture.isRenderable(roughness) && supportsLighting() ? roughness.instance : DefaultTextures.black,

                    uniforms.roughnessMap.getLocation()
            );
        }
        if (uniforms.metallicMap.isPresent(program)) {
            Texture2 metallicTexture;
            if (Texture.isRenderable(metallic) && supportsLighting()) {
                // Frame statistics are counted only for a real metallic texture; the other maps do
                // not touch these counters.
                Renderer.FrameStats.Counter.count++;
                Renderer.FrameStats.textureCount++;
                metallicTexture = metallic.instance;
            } else {
                metallicTexture = DefaultTextures.black;
            }
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    metallicTexture,

                    uniforms.metallicMap.getLocation()
            );
        }
        if (uniforms.aoMap.isPresent(program)) {
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    Texture.isRenderable(ao) && supportsLighting() ? ao.instance : DefaultTextures.white,

                    uniforms.aoMap.getLocation()
            );
        }
        if (uniforms.heightMap.isPresent(program)) {
            textureSlot = Renderer.bindTexture(
                    textureSlot,
                    Texture.isRenderable(height) && supportsLighting() ? height.instance : DefaultTextures.black,

                    uniforms.heightMap.getLocation()
            );
        }
        if (uniforms.heightScale.isPresent(program)) {
            // Example: heightIntensity 25 uploads 0.25.
            GlFacade.uniform1f(uniforms.heightScale.getLocation(), heightIntensity / 100f);
        }
        if (uniforms.diffuseColor.isPresent(program)) {
            GlFacade.uniform4f(uniforms.diffuseColor.getLocation(),
                    diffuse.getFloatRed(),
                    diffuse.getFloatGreen(),
                    diffuse.getFloatBlue(),
                    diffuse.getFloatAlpha()
            );
        }

        // uvs albedo
        if (uniforms.albedoTiling.isPresent(program)) {
            // The albedo, normal, roughness, metallic, ao, emissive and height pairs each upload
            // their own tiling and offset x/y, if the program declares that uniform.
            GlFacade.uniform2f(uniforms.albedoTiling.getLocation(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if (uniforms.albedoOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.albedoOffset.getLocation(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }

        // uvs normal
        if (uniforms.normalTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.normalTiling.getLocation(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }
        if (uniforms.normalOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.normalOffset.getLocation(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }

        // uvs roughness
        if (uniforms.roughnessTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.roughnessTiling.getLocation(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }
        if (uniforms.roughnessOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.roughnessOffset.getLocation(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }

        // uvs metallic
        if (uniforms.metallicTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.metallicTiling.getLocation(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }
        if (uniforms.metallicOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.metallicOffset.getLocation(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }

        // uvs ao
        if (uniforms.aoTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.aoTiling.getLocation(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }
        if (uniforms.aoOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.aoOffset.getLocation(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }

        // uvs emisive
        if (uniforms.emissiveTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.emissiveTiling.getLocation(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }
        if (uniforms.emissiveOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.emissiveOffset.getLocation(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }

        // uvs height
        if (uniforms.heightTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if (uniforms.heightOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        if (uniforms.alphaCutout.isPresent(program)) {
            GlFacade.uniform1f(uniforms.alphaCutout.getLocation(), alphaCutout);
        }

        // Here a raw location is compared with zero instead of calling isPresent, following the GL
        // convention that a missing uniform has location -1.
        if (uniforms.specularIntensity >= 0) {
            GlFacade.uniform1f(uniforms.specularIntensity, specular.getValue());
        }

        if (uniforms.uvSize.isPresent(program)) {
            GlFacade.uniform1f(uniforms.uvSize.getLocation(), uvSize);
        }
        // Returned so the caller can continue assigning texture units after these.
        return textureSlot;
    }

    @Override
    public ShaderBinder copy() {
        // Texture references are shared with the new binder, diffuse is duplicated and the slider
        // keeps its own range while taking this value. blendedSurface and the last* cache fields
        // are not copied, so the copy bakes its own surface on its first prepare.
        WaterBinder copied = new WaterBinder();

        copied.albedo = this.albedo;
        copied.diffuse = this.diffuse.copy();
        copied.normal = this.normal;
        copied.roughness = this.roughness;
        copied.metallic = this.metallic;
        copied.ao = this.ao;
        copied.height = this.height;
        copied.alphaCutout = this.alphaCutout;
        copied.heightIntensity = this.heightIntensity;
        copied.alpha = this.alpha;
        copied.specular.setValue(this.specular.getValue());
        copied.receiveLight = this.receiveLight;
        copied.uvSource = this.uvSource;
        copied.uvSize = this.uvSize;
        copied.minimalAlphaIntensity = this.minimalAlphaIntensity;

        // The UV pairs are copied by saving them into new entries (the empty list forces
        // findOrCreate to create them) and loading those into the copy's UVs.
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        this.uv.save(new ArrayList<>(), uvEntries);
        copied.uv.load(uvEntries);

        return copied;
    }

    /**
     * Looks up UVs first; a name that makes find throw is passed to the base binder. null is
     * returned only if find yields a null instance.
     */
    @Override
    public Vector2 getVector(String name) {
        try {
            Vector2 vec2 = uv.find(name);
            if (vec2 != null) {
                return vec2;
            }
        } catch (Exception e) {
            return super.getVector(name);
        }

        return null;
    }

    @Override
    public void prepare(RenderShader program) {
        super.prepare(program);

        // Three cases follow: both maps writable, where the surface is baked or reused; both
        // assigned but one not writable, where the cache is kept only for the same maps; either
        // map missing, where the cache is dropped.
        alphaInvalid = false;
        if (alpha != null && albedo != null) {
            if (alpha.isWritable() && albedo.isWritable()) {

                // Only identity and intensity are checked, so pixels edited inside the same
                // texture object do not trigger a rebake.
                if (lastAlpha != alpha || lastAbledo != albedo || lastMinimalAlphaIntensity != minimalAlphaIntensity) {
                    blendedSurface = null;
                }

                if (blendedSurface == null) {
                    lastAlpha = alpha;
                    lastAbledo = albedo;
                    lastMinimalAlphaIntensity = minimalAlphaIntensity;

                    // The bake takes the larger of each dimension: albedo 512x256 with alpha
                    // 128x1024 gives a 512x1024 surface.
                    int sizeX = MathUtil.max(alpha.getWidth(), albedo.getWidth());
                    int sizeY = MathUtil.max(alpha.getHeight(), albedo.getHeight());

                    // Bakes the alpha map's red channel into the albedo's alpha channel.
                    blendedSurface = new GlTextureSurface(sizeX, sizeY);
                    {
                        for (int i = 0; i < sizeX; i++) {
                            // Each output texel is mapped to a fraction and scaled to each source
                            // size, which is a nearest-sample lookup. At i=300 of 512, x is
                            // 0.5859375, which reads albedo column 300 and alpha column
                            // (int)(128*0.5859375)=75.
                            float x = i / (float) sizeX;
                            for (int j = 0; j < sizeY; j++) {
                                float y = j / (float) sizeY;

                                var color = albedo.getPixel((int) (albedo.getWidth() * x), (int) (albedo.getHeight() * y));

                                var a = alpha
                                        .getPixel(
                                                (int) (alpha.getWidth() * x),
                                                (int) (alpha.getHeight() * y)
                                        )
                                        .getFloatRed() + minimalAlphaIntensity;

                                a = MathUtil.clamp01(a);

                                // The albedo colour keeps its RGB and receives the clamped alpha
                                // before being written at texel (i, j).
                                color.setFloatAlpha(a);
                                blendedSurface.setPixel(i, j, color.instance);
                            }
                        }
                    }
                    // Uploaded once after the whole bake, not per texel.
                    blendedSurface.upload();
                }
            } else {
                // blendedSurface is kept only while it was baked from these same maps.
                alphaInvalid = true;
                // In this branch an intensity change alone does not drop the cache, because only
                // the texture references are compared.
                if (lastAlpha != alpha || lastAbledo != albedo) {
                    blendedSurface = null;
                }
            }
        } else {
            blendedSurface = null;
            lastAlpha = null;
            lastAbledo = null;
        }

        // Covers a surface that was kept while its isLoaded reports false; without it bind would
        // fall back to the plain albedo or white.
        if (blendedSurface != null && !blendedSurface.isLoaded()) {
            blendedSurface.upload();
        }

        // hasAlbedo checks only for null, while bind separately swaps in white for a texture that
        // is not renderable.
        program.setUniformBool(HAS_ALBEDO, albedo != null);
        program.setUniformBool(HAS_NORMAL, normal != null && receiveLight && supportsLighting());
        program.setUniformBool(HAS_ROUGHNESS, roughness != null && receiveLight && supportsLighting());
        program.setUniformBool(HAS_METALLIC, metallic != null && receiveLight && supportsLighting());
        // AO and height do not depend on receiveLight, unlike normal, roughness and metallic.
        program.setUniformBool(HAS_AO, ao != null && supportsLighting());
        program.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0);
        program.setUniformBool(RECEIVE_LIGHT, receiveLight);
        program.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0 && supportsLighting());
        program.setUniformBool(USE_WORLD_UV, uvSource == UVSource.World);

        // With no current world, the switches below are not written on this call and keep the
        // program's previous values.
        World world = EngineState.currentWorld;

        if (world != null) {
            LigthSettings settings = world.getLightSettings();
            LigthSettings.SpecularMode modeV3 = settings.specularModeV3;

            // BRDF_GGX turns on both GGX and BRDF, GGX or BRDF alone turns on only its own switch,
            // and Simple turns on only dot specular.
            program.setUniformBool(ENABLE_GGX, modeV3 == LigthSettings.SpecularMode.GGX || modeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            modeV3 = settings.specularModeV3;
            program.setUniformBool(ENABLE_BRDF, modeV3 == LigthSettings.SpecularMode.BRDF || modeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            program.setUniformBool(ENABLE_DOT_SPECULAR, settings.specularModeV3 == LigthSettings.SpecularMode.Simple);

            // Any tonemap mode other than Disabled enables tonemapping; Uncharted2 and ACES also
            // enable their own switch.
            program.setUniformBool(ENABLE_TONEMAP, settings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            program.setUniformBool(ENABLE_UNCHARTED2, settings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            program.setUniformBool(ENABLE_ACES, settings.tonemapV2 == LigthSettings.TonemapMode.ACES);

            // Fog needs the world setting on and a fog colour alpha above 0, so a fully
            // transparent fog colour disables it.
            boolean enableFog = settings.enableFog && settings.fogColor.getAlphaFloat() > 0;
            program.setUniformBool(ENABLE_FOG, enableFog);
            program.setUniformBool(FOG_SQRT, settings.fogType == LigthSettings.FogType.LinearSqrt);
        }


        // Runs after ENABLE_ALPHA_CUTOUT was computed, so a negative value first disables the
        // switch and is then clamped.
        alphaCutout = MathUtil.clamp(0.0f, alphaCutout, 1.0f);
    }

    /**
     * True only when lighting is supported, light is received and at least one of normal,
     * roughness or height is set; metallic and AO alone do not count.
     */
    @Override
    public boolean usesLighting() {
        if (!supportsLighting()) {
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
        return height != null;
    }

    /**
     * Every key is optional and an absent one leaves the current value. "color" is tried only when
     * no "diffuse" entry exists, and "texture" only when no "albedo" entry exists. A decoded null
     * texture or colour is skipped.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry e;

        e = SerializableShaderEntry.find("receiveLight", "Boolean", entries);
        if (e != null) {
            receiveLight = SerializableShaderEntry.getBoolean(e);
        }

        e = SerializableShaderEntry.find("alphaCutout", "Float", entries);
        if (e != null) {
            alphaCutout = SerializableShaderEntry.getFloat(e);
        }

        e = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", entries);
        if (e != null) {
            minimalAlphaIntensity = SerializableShaderEntry.getFloat(e);
        }

        e = SerializableShaderEntry.find("specularIntensity", "Float", entries);
        if (e != null) {
            specular.setValue(SerializableShaderEntry.getFloat(e));
        }

        e = SerializableShaderEntry.find("diffuse", "Color", entries);
        if (e != null) {
            ColorINT c = SerializableShaderEntry.getColor(e);
            if (c != null) {
                this.diffuse = c.getRuntimeColor();
            }
        } else {
            e = SerializableShaderEntry.find("color", "Color", entries);
            if (e != null) {
                ColorINT c = SerializableShaderEntry.getColor(e);
                if (c != null) {
                    this.diffuse = c.getRuntimeColor();
                }
            }
        }

        e = SerializableShaderEntry.find("albedo", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.albedo = t.getRuntimeTexture();
            }
        } else {
            e = SerializableShaderEntry.find("texture", "Texture", entries);
            if (e != null) {
                var t = SerializableShaderEntry.getTexture(e);
                if (t != null) {
                    this.albedo = t.getRuntimeTexture();
                }
            }
        }

        e = SerializableShaderEntry.find("normalMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.normal = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("roughnessMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.roughness = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("aoMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.ao = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("metallicMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.metallic = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("heightMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.height = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("alphaMap", "Texture", entries);
        if (e != null) {
            var t = SerializableShaderEntry.getTexture(e);
            if (t != null) {
                this.alpha = t.getRuntimeTexture();
            }
        }

        e = SerializableShaderEntry.find("heightIntensity", "Float", entries);
        if (e != null) {
            heightIntensity = SerializableShaderEntry.getFloat(e);
        }

        e = SerializableShaderEntry.find("uvSource", "String", entries);
        if (e != null) {
            // Enum.valueOf throws IllegalArgumentException for a stored name that is not Vertex or
            // World.
            uvSource = UVSource.valueOf(SerializableShaderEntry.getString(e));
        }

        e = SerializableShaderEntry.find("uvSize", "Float", entries);
        if (e != null) {
            uvSize = SerializableShaderEntry.getFloat(e);
        }

        // Read last; only the UV entries present in the list overwrite their fields.
        uv.load(entries);
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {
        // Entries are collected in a separate list and then replace the whole contents of entries,
        // so any entry not written here is dropped from the list.
        List<SerializableShaderEntry> save = new ArrayList<>();
        SerializableShaderEntry e;

        // findOrCreate reuses a matching entry object from the incoming list, so existing entries
        // are updated in place rather than duplicated.
        e = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", entries);
        save.add(e);
        SerializableShaderEntry.setBoolean(e, receiveLight);

        e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
        save.add(e);
        SerializableShaderEntry.setFloat(e, alphaCutout);

        e = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", entries);
        save.add(e);
        SerializableShaderEntry.setFloat(e, minimalAlphaIntensity);

        e = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", entries);
        save.add(e);
        SerializableShaderEntry.setFloat(e, specular.getValue());

        e = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
        save.add(e);
        SerializableShaderEntry.setColor(e, diffuse.instance);

        e = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, albedo);

        e = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, normal);

        e = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, roughness);

        e = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, ao);

        e = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, metallic);

        e = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, height);

        e = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", entries);
        save.add(e);
        SerializableShaderEntry.setTexture(e, alpha);

        e = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
        save.add(e);
        SerializableShaderEntry.setFloat(e, heightIntensity);

        e = SerializableShaderEntry.findOrCreate("uvSource", "String", entries);
        save.add(e);
        // toString on the enum gives its constant name, the form valueOf expects in readEntries.
        SerializableShaderEntry.setString(e, uvSource.toString());

        e = SerializableShaderEntry.findOrCreate("uvSize", "Float", entries);
        save.add(e);
        SerializableShaderEntry.setFloat(e, uvSize);

        // Must run before entries.clear(), because uv.save looks up existing entries in that list.
        uv.save(entries, save);

        entries.clear();
        entries.addAll(save);
    }

    /**
     * UVs gets the name first; any exception from setByName, including an unknown name, sends the
     * call to the base binder.
     */
    @Override
    public void setVector(String name, Vector2 vec) {
        try {
            uv.setByName(name, vec);
        } catch (Exception e) {
            super.setVector(name, vec);
        }
    }

    /**
     * Returns true here; it gates normal, roughness, metallic, AO and height binding and their
     * switches, and is public and not final.
     */
    public boolean supportsLighting() {
        return true;
    }

    public enum UVSource {
        Vertex,
        World
    }
}
