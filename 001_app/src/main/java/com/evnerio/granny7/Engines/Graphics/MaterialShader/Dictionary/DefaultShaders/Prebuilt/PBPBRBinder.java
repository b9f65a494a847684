/*
 * Holds the settings of a physically based material and moves them into a shader program and to
 * and from a list of named, typed serializable entries. prepare sets the shader's boolean feature
 * switches from the material and from the current world's light settings, and clamps alphaCutout
 * at its end. bind then binds each sampler the program declares to the next texture unit, uploads
 * the colour, specular, cutout, height scale and per-map tiling and offset uniforms, and returns
 * the advanced counter. The nested UVs class keeps the tiling and offset vectors and reaches them
 * by reflection over its declared fields, both for case-insensitive name lookup and for
 * serialization.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt;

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

import app.gl30.GlFacade;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import math.MathUtil;

import app.render.Renderer;

import shader.ShaderProgram;

import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import app.scene2.EngineState;

import texture.Texture2;

/**
 * Material binder with six optional texture slots. Every sampler falls back to a default texture
 * when its slot is unusable, so the shader never samples an unbound unit.
 */
@Bindable
public class PBPBRBinder extends ShaderBinder {
    /**
     * Names of boolean uniforms that prepare derives from the world's light settings rather than
     * from this material.
     */
    public static final String ENABLE_DOT_SPECULAR = "enableDotSpecular";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";
    public static final String ENABLE_FOG = "enableFog";
    public static final String FOG_SQRT = "fogSQRT";

    /**
     * Names of boolean uniforms that tell the shader which maps to sample. prepare computes each
     * one from the matching texture slot, and most also depend on allowsSurfaceMaps.
     */
    public static final String HAS_ALBEDO = "hasAlbedo";
    public static final String HAS_NORMAL = "hasNormal";
    public static final String HAS_ROUGHNESS = "hasRoughness";
    public static final String HAS_METALLIC = "hasMetallic";
    public static final String HAS_AO = "hasAO";
    public static final String HAS_EMISSIVE = "hasEmissive";

    /**
     * Turned on by prepare whenever alphaCutout is above zero before clamping.
     */
    public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";
    public static final String RECEIVE_LIGHT = "receiveLight";

    public static final String HAS_HEIGHT = "hasHeight";

    /**
     * Passed straight through from the discardEdges field, with no other condition.
     */
    public static final String DISCARD_EDGES = "discardEdges";

    /**
     * Name of the boolean switch for world-space UVs. ENABLE_GGX and ENABLE_BRDF below come from
     * the world's specular mode, not from this material.
     */
    public static final String USE_WORLD_UV = "useWorldUV";
    public static final String ENABLE_GGX = "enableGGX";
    public static final String ENABLE_BRDF = "enableBRDF";

    /**
     * When null or not renderable, bind samples the white default texture instead.
     */
    public Texture albedo;

    public Texture normal;

    public Texture roughness;

    /**
     * Unlike the other surface maps, a missing or non-renderable AO texture falls back to white
     * rather than black.
     */
    public Texture ao;

    public Texture height;

    public Texture emissive;

    /**
     * Uploaded to the diffuseColor uniform as four float channels, red, green, blue and alpha.
     */
    @JAVARuntime.Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * Slider ranging from 0 to 1 with a default of 0.8. It is serialized under the key
     * "specularIntensity" and uploaded only when that uniform location is non-negative.
     */
    @JAVARuntime.Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0.0f, 1.0f);

    /**
     * Gates HAS_NORMAL, HAS_ROUGHNESS and usesLighting. The AO and emissive flags ignore it.
     */
    public boolean receiveLight = true;

    /**
     * Any value above 0 enables alpha cutout, and prepare clamps it into 0..1.
     */
    public float alphaCutout = 0.05f;

    /**
     * bind divides this value by 100, so the default 1.0 reaches the shader as 0.01. A value of 0
     * also switches HAS_HEIGHT off in prepare.
     */
    public float heightIntensity = 1.0f;

    public boolean discardEdges = false;

    /**
     * Serialized by enum name. The value World turns on USE_WORLD_UV.
     */
    @JAVARuntime.Order(idx = 13)
    public UvSource uvSource = UvSource.Vertex;

    /**
     * Uploaded unchanged to the uvSize uniform whenever the program declares it.
     */
    @JAVARuntime.Order(idx = 14)
    public float uvSize = 1.0f;

    /**
     * Tiling and offset pairs for every map. They are reached by name through getVector and
     * setVector.
     */
    @JAVARuntime.Order(idx = 99)
    public UVs uv = new UVs();

    public Field[] fields = null;

    /**
     * Runs the base binding first and then handles each sampler in a fixed order. Every texture
     * bound passes through Renderer.bindTexture, whose returned counter is fed into the next call,
     * so units are handed out in sequence and the final counter goes back to the caller.
     */
    @Override
    public int bind(Material material, ShaderProgram program, int textureCounter, ShaderUniforms uniforms) {
        // Runs the base binding first so that it takes the units at the start of the sequence, and
        // this method continues from the counter it returns.
        textureCounter = super.bind(material, program, textureCounter, uniforms);

        final ShaderUniforms u = uniforms;

        if (u.albedoMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white, u.albedoMap.getLocation());

        // The normal, roughness, emissive and height slots need both a renderable texture and
        // allowsSurfaceMaps. Otherwise they get the black default texture.
        if (u.normalMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, (Texture.isRenderable(normal) && allowsSurfaceMaps()) ? normal.instance : DefaultTextures.black, uniforms.normalMap.getLocation());
        if (u.roughnessMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, (Texture.isRenderable(roughness) && allowsSurfaceMaps()) ? roughness.instance : DefaultTextures.black, u.roughnessMap.getLocation());

        // There is no metallic texture field, so whenever the program declares this sampler it
        // gets black, and HAS_METALLIC is always off.
        if (u.metallicMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, DefaultTextures.black, u.metallicMap.getLocation());

        if (u.emissiveMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, (Texture.isRenderable(emissive) && allowsSurfaceMaps()) ? emissive.instance : DefaultTextures.black, u.emissiveMap.getLocation());

        // AO falls back to white, not black.
        if (u.aoMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, (Texture.isRenderable(ao) && allowsSurfaceMaps()) ? ao.instance : DefaultTextures.white, u.aoMap.getLocation());

        if (u.heightMap.isPresent(program))
            textureCounter = Renderer.bindTexture(textureCounter, (Texture.isRenderable(height) && allowsSurfaceMaps()) ? height.instance : DefaultTextures.black, u.heightMap.getLocation());

        // Example: heightIntensity 50 is uploaded as 0.5, and the default 1.0 is uploaded as 0.01.
        if (u.heightScale.isPresent(program))
            GlFacade.uniform1f(u.heightScale.getLocation(), heightIntensity / 100);

        if (u.diffuseColor.isPresent(program))
            GlFacade.uniform4f(u.diffuseColor.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        // Each tiling or offset uniform is checked and sent on its own. The x and y values come
        // from the instance of the matching UVs vector.
        if (u.albedoTiling.isPresent(program))
            GlFacade.uniform2f(u.albedoTiling.getLocation(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        if (u.albedoOffset.isPresent(program))
            GlFacade.uniform2f(u.albedoOffset.getLocation(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);

        if (u.normalTiling.isPresent(program))
            GlFacade.uniform2f(u.normalTiling.getLocation(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        if (u.normalOffset.isPresent(program))
            GlFacade.uniform2f(u.normalOffset.getLocation(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);

        if (u.roughnessTiling.isPresent(program))
            GlFacade.uniform2f(u.roughnessTiling.getLocation(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        if (u.roughnessOffset.isPresent(program))
            GlFacade.uniform2f(u.roughnessOffset.getLocation(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);

        // The metallic tiling and offset are uploaded even though a metallic texture is never
        // bound.
        if (u.metallicTiling.isPresent(program))
            GlFacade.uniform2f(u.metallicTiling.getLocation(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        if (u.metallicOffset.isPresent(program))
            GlFacade.uniform2f(u.metallicOffset.getLocation(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);

        if (u.aoTiling.isPresent(program))
            GlFacade.uniform2f(u.aoTiling.getLocation(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        if (u.aoOffset.isPresent(program))
            GlFacade.uniform2f(u.aoOffset.getLocation(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);

        if (u.emissiveTiling.isPresent(program))
            GlFacade.uniform2f(u.emissiveTiling.getLocation(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        if (u.emissiveOffset.isPresent(program))
            GlFacade.uniform2f(u.emissiveOffset.getLocation(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);

        if (u.heightTiling.isPresent(program))
            GlFacade.uniform2f(u.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        if (u.heightOffset.isPresent(program))
            GlFacade.uniform2f(u.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);


        // Sends the value that the latest prepare call clamped. A value assigned after that call,
        // for example by readEntries, reaches the shader unclamped until prepare runs again.
        if (u.alphaCutout.isPresent(program))
            GlFacade.uniform1f(u.alphaCutout.getLocation(), alphaCutout);

        // Here specularIntensity is a raw location rather than a uniform wrapper, so a negative
        // value means the program lacks that uniform.
        if (u.specularIntensity >= 0)
            GlFacade.uniform1f(u.specularIntensity, specular.getValue());

        if (u.uvSize.isPresent(program))
            GlFacade.uniform1f(u.uvSize.getLocation(), uvSize);

        return textureCounter;
    }

    /**
     * Builds a fresh binder and assigns each setting to it. Texture slots are copied by reference,
     * so both binders point at the same Texture objects. The colour and the UVs go through their
     * own copy methods.
     */
    @Override
    public ShaderBinder copy() {
        PBPBRBinder binder = new PBPBRBinder();

        binder.albedo = albedo;
        binder.diffuse = diffuse.copy();

        binder.normal = normal;
        binder.roughness = roughness;
        binder.ao = ao;
        binder.emissive = emissive;
        binder.height = height;

        binder.alphaCutout = alphaCutout;
        binder.heightIntensity = heightIntensity;
        binder.discardEdges = discardEdges;
        binder.receiveLight = receiveLight;
        // Writes the value into the new binder's own slider instead of handing it this slider
        // object.
        binder.specular.setValue(specular.getValue());
        binder.uvSource = uvSource;
        binder.uvSize = uvSize;

        binder.uv = uv.copy();

        return binder;
    }

    /**
     * Asks the UVs first. An exception from that lookup, including an EntryNotFoundException for
     * an unmatched name, falls through to the base class. A null returned by UVs makes this method
     * return null without consulting the base.
     */
    @Override
    public Vector2 getVector(String name) {

        try {
            Vector2 entry = uv.getVector(name);
            if (entry != null)
                return entry;
        } catch (Exception e) {
            return super.getVector(name);
        }

        return null;
    }

    /**
     * Runs the base preparation and then sets every material flag. The world-dependent flags are
     * updated only when a current world exists; without one, the shader keeps whatever those
     * uniforms held before.
     */
    @Override
    public void prepare(RenderShader shader) {
        super.prepare(shader);

        // The flag checks only for null, but binding also needs isRenderable. A non-renderable
        // albedo therefore keeps the flag on while white is sampled.
        shader.setUniformBool(HAS_ALBEDO, albedo != null);

        // The normal and roughness flags require receiveLight, while AO and emissive do not. These
        // flags test only for null, so a non-renderable texture can still leave a flag on while
        // bind supplies the black or white default.
        shader.setUniformBool(HAS_NORMAL, normal != null && receiveLight && allowsSurfaceMaps());
        shader.setUniformBool(HAS_ROUGHNESS, roughness != null && receiveLight && allowsSurfaceMaps());
        shader.setUniformBool(HAS_METALLIC, false);
        shader.setUniformBool(HAS_AO, ao != null && allowsSurfaceMaps());
        shader.setUniformBool(HAS_EMISSIVE, emissive != null && allowsSurfaceMaps());

        shader.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0);
        shader.setUniformBool(RECEIVE_LIGHT, receiveLight);

        // The height flag is also off when heightIntensity is 0, even though bind still binds a
        // height texture when one is present.
        shader.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0 && allowsSurfaceMaps());

        shader.setUniformBool(DISCARD_EDGES, discardEdges);

        shader.setUniformBool(USE_WORLD_UV, uvSource == UvSource.World);

        final World world = EngineState.currentWorld;
        if (world != null) {
            final LigthSettings stangs = world.getLightSettings();

            // The BRDF_GGX mode turns on both ENABLE_GGX and ENABLE_BRDF. The Simple mode turns on
            // only the dot-specular switch and leaves both of the others off.
            shader.setUniformBool(ENABLE_GGX, stangs.specularModeV3 == LigthSettings.SpecularMode.GGX || stangs.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_BRDF, stangs.specularModeV3 == LigthSettings.SpecularMode.BRDF || stangs.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);

            shader.setUniformBool(ENABLE_DOT_SPECULAR, stangs.specularModeV3 == LigthSettings.SpecularMode.Simple);

            // Any tonemap mode other than Disabled enables tonemapping. Uncharted2 and ACES also
            // select their own switch, while any other enabled mode sets neither of the two.
            shader.setUniformBool(ENABLE_TONEMAP, stangs.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(ENABLE_UNCHARTED2, stangs.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(ENABLE_ACES, stangs.tonemapV2 == LigthSettings.TonemapMode.ACES);

            // Fog needs both the enable setting and a fog colour with alpha above 0. A fully
            // transparent fog colour therefore disables fog.
            shader.setUniformBool(ENABLE_FOG, stangs.enableFog && stangs.fogColor.getAlphaFloat() > 0);
            shader.setUniformBool(FOG_SQRT, stangs.fogType == LigthSettings.FogType.LinearSqrt);
        }

        // The clamp runs after ENABLE_ALPHA_CUTOUT was computed. With -0.2 the flag is off and the
        // stored value becomes 0. With 1.5 the flag is on and the stored value becomes 1.
        alphaCutout = MathUtil.clamp(0, alphaCutout, 1);
    }

    /**
     * Returns true only when surface maps are allowed, receiveLight is set, and at least one of
     * the normal, roughness, emissive or height slots is non-null. An albedo or AO texture on its
     * own does not count.
     */
    @Override
    public boolean usesLighting() {
        if (!allowsSurfaceMaps()) return false;
        if (!receiveLight) return false;

        if (normal != null) return true;
        if (roughness != null) return true;
        if (emissive != null) return true;
        return height != null;
    }

    /**
     * Looks up each key by name and type. A missing key leaves the current value in place, so
     * defaults and earlier state survive partial data. The UVs read their vectors last.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {

        SerializableShaderEntry entry = SerializableShaderEntry.find("discardEdges", "Boolean", entries);
        if (entry != null)
            discardEdges = SerializableShaderEntry.getBoolean(entry);

        entry = SerializableShaderEntry.find("receiveLight", "Boolean", entries);
        if (entry != null)
            receiveLight = SerializableShaderEntry.getBoolean(entry);

        entry = SerializableShaderEntry.find("alphaCutout", "Float", entries);
        if (entry != null)
            alphaCutout = SerializableShaderEntry.getFloat(entry);

        entry = SerializableShaderEntry.find("specularIntensity", "Float", entries);
        if (entry != null)
            specular.setValue(SerializableShaderEntry.getFloat(entry));

        // Color and albedo

        entry = SerializableShaderEntry.find("diffuse", "Color", entries);

        // The fallback key "color" is read only when no "diffuse" entry exists at all. A "diffuse"
        // entry whose colour comes back null leaves the diffuse colour unchanged and never
        // consults "color".
        if (entry != null) {
            ColorINT col = SerializableShaderEntry.getColor(entry);
            if (col != null)
                diffuse = col.getRuntimeColor();
        } else {
            entry = SerializableShaderEntry.find("color", "Color", entries);
            if (entry != null) {
                ColorINT col = SerializableShaderEntry.getColor(entry);
                if (col != null)
                    diffuse = col.getRuntimeColor();
            }
        }

        entry = SerializableShaderEntry.find("albedo", "Texture", entries);

        // In the same way, "texture" is consulted only when no "albedo" entry exists at all.
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                albedo = tex.getRuntimeTexture();
        } else {
            entry = SerializableShaderEntry.find("texture", "Texture", entries);
            if (entry != null) {
                Texture2 tex = SerializableShaderEntry.getTexture(entry);
                if (tex != null)
                    albedo = tex.getRuntimeTexture();
            }
        }

        // others
        entry = SerializableShaderEntry.find("normalMap", "Texture", entries);
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                normal = tex.getRuntimeTexture();
        }

        entry = SerializableShaderEntry.find("roughnessMap", "Texture", entries);
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                roughness = tex.getRuntimeTexture();
        }

        entry = SerializableShaderEntry.find("aoMap", "Texture", entries);
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                ao = tex.getRuntimeTexture();
        }

        entry = SerializableShaderEntry.find("emissiveMap", "Texture", entries);
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                emissive = tex.getRuntimeTexture();
        }

        entry = SerializableShaderEntry.find("heightMap", "Texture", entries);
        if (entry != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                height = tex.getRuntimeTexture();
        }

        entry = SerializableShaderEntry.find("heightIntensity", "Float", entries);
        if (entry != null)
            heightIntensity = SerializableShaderEntry.getFloat(entry);

        entry = SerializableShaderEntry.find("uvSource", "String", entries);
        // Enum.valueOf throws IllegalArgumentException when the stored string names no UvSource
        // constant.
        if (entry != null)
            uvSource = UvSource.valueOf(SerializableShaderEntry.getString(entry));

        entry = SerializableShaderEntry.find("uvSize", "Float", entries);
        if (entry != null)
            uvSize = SerializableShaderEntry.getFloat(entry);

        uv.readEntries(entries);

    }

    /**
     * Finds or creates one entry per setting in target and collects them in a new list, which then
     * replaces the contents of target. Any entry in target that this method did not pick up, such
     * as a "color" or "texture" key, is dropped.
     */
    @Override
    public void writeEntries(List<SerializableShaderEntry> target) {
        List<SerializableShaderEntry> entries = new ArrayList<>();
        SerializableShaderEntry entry = null;


        entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", target);
        entries.add(entry);
        SerializableShaderEntry.setBoolean(entry, discardEdges);

        entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", target);
        entries.add(entry);
        SerializableShaderEntry.setBoolean(entry, receiveLight);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", target);
        entries.add(entry);
        SerializableShaderEntry.setFloat(entry, alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", target);
        entries.add(entry);
        SerializableShaderEntry.setFloat(entry, specular.getValue());

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", target);
        entries.add(entry);
        SerializableShaderEntry.setColor(entry, diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, albedo);

        entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, normal);

        entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, roughness);

        entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, ao);

        entry = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, emissive);

        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", target);
        entries.add(entry);
        SerializableShaderEntry.setTexture(entry, height);

        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", target);
        entries.add(entry);
        SerializableShaderEntry.setFloat(entry, heightIntensity);

        entry = SerializableShaderEntry.findOrCreate("uvSource", "String", target);
        entries.add(entry);
        SerializableShaderEntry.setString(entry, uvSource.toString());

        entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", target);
        entries.add(entry);
        SerializableShaderEntry.setFloat(entry, uvSize);

        // The UVs look up their entries in target and append them to the collected list. This must
        // happen before target is cleared, or the existing entries could no longer be found.
        uv.writeEntries(target, entries);

        target.clear();
        target.addAll(entries);
    }

    /**
     * Tries the UVs first. Any exception from that call, including an unmatched name or a null
     * value, hands the call to the base class instead.
     */
    @Override
    public void setVector(String name, Vector2 value) {

        try {
            uv.setVector(name, value);
        } catch (Exception e) {
            super.setVector(name, value);
        }

    }

    /**
     * Vertex keeps the mesh's own UVs, and World turns on USE_WORLD_UV in the shader.
     */
    public enum UvSource {
        Vertex,
        World
    }

    /**
     * Returns true here. An override returning false would switch off the normal, roughness, AO,
     * emissive and height samplers and flags, and would also make usesLighting return false.
     */
    public boolean allowsSurfaceMaps() {
        return true;
    }

    /**
     * The fields come in tiling and offset pairs, one pair per map. Every method below walks all
     * declared fields reflectively and casts or stores each one as a Vector2, so any field added
     * here must have that type.
     */
    @Bindable
    public static class UVs {

        /**
         * Tiling vectors are built from 1.0f, and offsets use the no-argument constructor.
         */
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();

        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();

        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();

        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();

        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();

        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Copies every declared field reflectively. Each Vector2 value goes through its own copy
         * method, and any other value is assigned as it is.
         */
        public UVs copy() {
            UVs copy = new UVs();
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];

                try {
                    Object o = f.get(this);
                    if (o instanceof JAVARuntime.Vector2)
                        o = ((JAVARuntime.Vector2) o).copy();

                    f.set(copy, o);
                } catch (IllegalAccessException e) {
                    // If a field cannot be accessed, the copy keeps that field's default from its
                    // constructor.
                    e.printStackTrace();
                }
            }

            return copy;
        }

        // Fields are matched by name, ignoring case
        public Vector2 getVector(String name) {
            // Returns the instance of the first field whose name matches, so "ALBEDOOFFSET" finds
            // albedoOffset. An unmatched name ends in EntryNotFoundException.
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        return ((JAVARuntime.Vector2) f.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new exceptions.EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }

        /**
         * Uses each field's exact name as the key, with the type "Vector2". Fields without an
         * entry, or whose entry yields null, keep their current vector; a found vector is stored
         * as its native form.
         */
        public void readEntries(List<SerializableShaderEntry> data) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.find(f.getName(), "Vector2", data);
                if (entry == null)
                    continue;

                Vector2 c = SerializableShaderEntry.getVector2(entry);

                if (c != null) {
                    try {
                        f.set(this, c.getNativeVector());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Finds or creates each entry in input and appends it to output. A field holding null is
         * skipped entirely, so it does not appear in output.
         */
        public void writeEntries(List<SerializableShaderEntry> input, List<SerializableShaderEntry> output) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", input);

                try {
                    JAVARuntime.Vector2 v = (JAVARuntime.Vector2) f.get(this);
                    if (v == null) continue;
                    SerializableShaderEntry.setVector2(entry, v.instance);
                    output.add(entry);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stores the native form of value in the first field matching name, ignoring case, and
         * returns. An unmatched name throws EntryNotFoundException, which the outer setVector
         * catches.
         */
        public void setVector(String name, Vector2 value) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.set(this, value.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new exceptions.EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }

    }

}
