/*
 * Binds a metallic PBR material's textures, tint, UV transforms and lighting options to a shader
 * program, and saves and loads them as named entries. prepare runs per material: it works out
 * whether an environment map is available, bakes and uploads an albedo copy whose alpha comes from
 * the alpha map, and writes the boolean feature flags, including ones taken from the current
 * world's light settings. bind then puts each texture the program uses on consecutive texture
 * units, with a fallback for any that is missing, and uploads the scalar and vector uniforms. bind
 * picks up the baked mask and a clamped alphaCutout only after prepare has run. The nested UVs
 * class holds tiling and offset pairs that are reached by field name through reflection.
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import math.MathUtil;

import shader.ShaderProgram;

import app.render.Renderer;

import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import texture.GlTextureSurface;
import texture.Texture2;

@Bindable
public class MetallicPBRBinder extends ShaderBinder {
    /**
     * When this texture is not renderable, bind and prepare both fall back to the current world's
     * panorama skybox.
     */
    @Order(idx = -2)
    @EditorHidden
    public Texture environment;
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 2)
    @EditorHidden
    public Texture normal;
    @Order(idx = 3)
    @EditorHidden
    public Texture roughness;
    /**
     * bind sends this value to the specularIntensity uniform, and it is saved and read under the
     * entry name "specularIntensity".
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0f, 1f);
    @Order(idx = 5)
    @EditorHidden
    public Texture metallic;
    @Order(idx = 6)
    @EditorHidden
    public Texture ao;
    @Order(idx = 7)
    @EditorHidden
    public Texture height;
    @Order(idx = 11)
    @EditorHidden
    public Texture alpha;
    @Order(idx = 13)
    public UvSource uvSource = UvSource.Vertex;
    @Order(idx = 14)
    public float uvSize = 1f;
    @Order(idx = 99)
    public UVs uv = new UVs();
    @Order(idx = -3)
    public boolean receiveLight = true;
    /**
     * The default 0.05 is above zero, so prepare turns the cutout flag on. prepare also clamps the
     * stored value into 0..1, but only after it has written that flag.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;
    /**
     * Rebuilt on every prepare call and read only there, to set the hasEnvironment flag.
     */
    public boolean environmentActive = false;
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    /**
     * bind sends this divided by 100 to the shader, so the default of 1 becomes 0.01. A value of
     * exactly 0 turns the hasHeight flag off.
     */
    @Order(idx = 8)
    public float heightIntensity = 1f;
    @Order(idx = 9)
    public boolean discardEdges = false;
    /**
     * Added to the alpha map's red channel when the mask is baked. If this changes while the same
     * sources are set, the next prepare bakes the mask again.
     */
    @Order(idx = 12)
    public float minimalAlphaIntensity = 0.5f;
    /**
     * The sources and minimum alpha the current alphaMask was baked from. prepare compares the
     * textures by reference to decide whether the mask is stale.
     */
    public Texture maskAlphaSource;
    public Texture maskAlbedoSource;
    /**
     * Null until prepare bakes a mask. Once it is loaded, bind uses it in place of the albedo
     * texture.
     */
    public GlTextureSurface alphaMask = null;
    public float maskMinAlpha = 0f;
    /**
     * Cleared at the start of each prepare and set when the alpha or albedo texture is not
     * writable, so no new mask can be baked.
     */
    public boolean maskFailed = false;
    /**
     * Names of the boolean shader uniforms that prepare writes on each call.
     */
    public static final String HAS_ALBEDO_KEY = "hasAlbedo";
    public static final String HAS_NORMAL_KEY = "hasNormal";
    public static final String HAS_ROUGHNESS_KEY = "hasRoughness";
    public static final String HAS_METALLIC_KEY = "hasMetallic";
    public static final String HAS_AO_KEY = "hasAO";
    public static final String HAS_ENVIRONMENT_KEY = "hasEnvironment";
    public static final String ENABLE_ALPHA_CUTOUT_KEY = "enableAlphaCutout";
    public static final String RECEIVE_LIGHT_KEY = "receiveLight";
    public static final String HAS_HEIGHT_KEY = "hasHeight";
    public static final String DISCARD_EDGES_KEY = "discardEdges";
    public static final String USE_WORLD_UV_KEY = "useWorldUV";
    public static final String ENABLE_GGX_KEY = "enableGGX";
    public static final String ENABLE_BRDF_KEY = "enableBRDF";
    public static final String ENABLE_DOT_SPECULAR_KEY = "enableDotSpecular";
    public static final String ENABLE_TONEMAP_KEY = "enableTonemap";
    public static final String ENABLE_UNCHARTED2_KEY = "enableUncharted2";
    public static final String ENABLE_ACES_KEY = "enableACES";
    public static final String ENABLE_FOG_KEY = "enableFog";
    public static final String FOG_SQRT_KEY = "fogSQRT";
    public Field[] uvFields = null;

    /**
     * Returns true here, so every isEnabled() test in this class passes unless a subclass
     * overrides this method.
     */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int bind(Material source, ShaderProgram shaderProgram, int nextUnit, ShaderUniforms u) {
        // The base binder binds first, starting at nextUnit, and this class continues from the
        // index it returns.
        int idx = super.bind(source, shaderProgram, nextUnit, u);
        if (u.albedoMap.isPresent(shaderProgram)) {
            // Priority: a loaded baked mask, then a renderable albedo, then the default white
            // texture.
            Texture2 tex = Texture2.isLoaded(alphaMask) ? alphaMask : Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white;
            idx = Renderer.bindTexture(idx, tex, u.albedoMap.getLocation());
        }
        if (u.normalMap.isPresent(shaderProgram)) {
            // A missing normal map binds black, and so do the roughness and height maps below.
            // Metallic, ao and environment fall back to white.
            Texture2 tex = Texture.isRenderable(normal) && isEnabled() ? normal.instance : DefaultTextures.black;
            idx = Renderer.bindTexture(idx, tex, u.normalMap.getLocation());
        }
        if (u.roughnessMap.isPresent(shaderProgram)) {
            Texture2 tex = Texture.isRenderable(roughness) && isEnabled() ? roughness.instance : DefaultTextures.black;
            idx = Renderer.bindTexture(idx, tex, u.roughnessMap.getLocation());
        }
        if (u.metallicMap.isPresent(shaderProgram)) {
            Texture2 tex;
            if (Texture.isRenderable(metallic) && isEnabled()) {
                // Only the metallic branch updates the texture counter. The other maps are
                // bound without being counted.
                Renderer.FrameStats.Counter.count++;
                tex = metallic.instance;
            } else {
                tex = DefaultTextures.white;
            }
            idx = Renderer.bindTexture(idx, tex, u.metallicMap.getLocation());
        }
        // Exactly one texture is bound to the environment sampler: the material's own, else a
        // non-null panorama skybox texture, else white.
        if (u.environmentMap.isPresent(shaderProgram)) {
            boolean bound = false;
            Texture2 tex;
            if (Texture.isRenderable(environment) && isEnabled()) {
                tex = environment.instance;
                idx = Renderer.bindTexture(idx, tex, u.environmentMap.getLocation());
                bound = true;
            } else {
                // Fall back to the world's panorama skybox
                World w = EngineState.currentWorld;
                if (w != null) {
                    LigthSettings ls = w.getLightSettings();
                    if (ls.skyboxType == LigthSettings.SkyboxType.Panorama) {
                        tex = ls.getTexture();
                        if (tex != null) {
                            idx = Renderer.bindTexture(idx, tex, u.environmentMap.getLocation());
                            bound = true;
                        }
                    }
                }
            }
            // Reached when the world is null, the skybox is not a panorama, or its texture is
            // null.
            if (!bound) {
                tex = DefaultTextures.white;
                idx = Renderer.bindTexture(idx, tex, u.environmentMap.getLocation());
            }
        }
        if (u.aoMap.isPresent(shaderProgram)) {
            Texture2 tex = Texture.isRenderable(ao) && isEnabled() ? ao.instance : DefaultTextures.white;
            idx = Renderer.bindTexture(idx, tex, u.aoMap.getLocation());
        }
        if (u.heightMap.isPresent(shaderProgram)) {
            Texture2 tex = Texture.isRenderable(height) && isEnabled() ? height.instance : DefaultTextures.black;
            idx = Renderer.bindTexture(idx, tex, u.heightMap.getLocation());
        }
        if (u.heightScale.isPresent(shaderProgram)) {
            // Scales the stored intensity down by 100: a heightIntensity of 50 is sent as 0.5.
            GlFacade.uniform1f(u.heightScale.getLocation(), heightIntensity / 100f);
        }
        if (u.diffuseColor.isPresent(shaderProgram)) {
            GlFacade.uniform4f(u.diffuseColor.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }
        if (u.albedoTiling.isPresent(shaderProgram)) {
            // Each tiling and offset uniform reads the matching pair in uv. The tiling fields
            // there are spelled with "Tilling".
            GlFacade.uniform2f(u.albedoTiling.getLocation(), this.uv.albedoTilling.instance.x, this.uv.albedoTilling.instance.y);
        }
        if (u.albedoOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.albedoOffset.getLocation(), this.uv.albedoOffset.instance.x, this.uv.albedoOffset.instance.y);
        }
        if (u.normalTiling.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.normalTiling.getLocation(), this.uv.normalTilling.instance.x, this.uv.normalTilling.instance.y);
        }
        if (u.normalOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.normalOffset.getLocation(), this.uv.normalOffset.instance.x, this.uv.normalOffset.instance.y);
        }
        if (u.roughnessTiling.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.roughnessTiling.getLocation(), this.uv.roughnessTilling.instance.x, this.uv.roughnessTilling.instance.y);
        }
        if (u.roughnessOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.roughnessOffset.getLocation(), this.uv.roughnessOffset.instance.x, this.uv.roughnessOffset.instance.y);
        }
        if (u.metallicTiling.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.metallicTiling.getLocation(), this.uv.metallicTilling.instance.x, this.uv.metallicTilling.instance.y);
        }
        if (u.metallicOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.metallicOffset.getLocation(), this.uv.metallicOffset.instance.x, this.uv.metallicOffset.instance.y);
        }
        if (u.aoTiling.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.aoTiling.getLocation(), this.uv.aoTilling.instance.x, this.uv.aoTilling.instance.y);
        }
        if (u.aoOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.aoOffset.getLocation(), this.uv.aoOffset.instance.x, this.uv.aoOffset.instance.y);
        }
        if (u.heightTiling.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.heightTiling.getLocation(), this.uv.heightTilling.instance.x, this.uv.heightTilling.instance.y);
        }
        if (u.heightOffset.isPresent(shaderProgram)) {
            GlFacade.uniform2f(u.heightOffset.getLocation(), this.uv.heightOffset.instance.x, this.uv.heightOffset.instance.y);
        }
        if (u.alphaCutout.isPresent(shaderProgram)) {
            GlFacade.uniform1f(u.alphaCutout.getLocation(), alphaCutout);
        }
        // This member is a raw uniform location rather than a wrapper with isPresent, so a
        // negative value means the program has no such uniform and the write is skipped.
        if (u.specularIntensity >= 0) {
            GlFacade.uniform1f(u.specularIntensity, specular.getValue());
        }
        if (u.uvSize.isPresent(shaderProgram)) {
            GlFacade.uniform1f(u.uvSize.getLocation(), uvSize);
        }
        return idx;
    }

    @Override
    public ShaderBinder copy() {
        MetallicPBRBinder binder = new MetallicPBRBinder();
        binder.albedo = albedo;
        binder.diffuse = diffuse.copy();
        binder.normal = normal;
        binder.roughness = roughness;
        binder.metallic = metallic;
        binder.ao = ao;
        binder.environment = environment;
        binder.height = height;
        binder.alphaCutout = alphaCutout;
        binder.heightIntensity = heightIntensity;
        binder.discardEdges = discardEdges;
        binder.alpha = alpha;
        binder.specular.setValue(specular.getValue());
        binder.receiveLight = receiveLight;
        binder.uvSource = uvSource;
        binder.uvSize = uvSize;
        binder.minimalAlphaIntensity = minimalAlphaIntensity;
        // copyUVs gives the copy its own Vector2 objects, so changing tiling or offset on one
        // binder does not move the other.
        binder.uv = uv.copyUVs();
        return binder;
    }

    @Override
    public Vector2 getVector(String name) {
        Vector2 v;
        try {
            v = uv.getVectorByName(name);
        } catch (Exception e) {
            return super.getVector(name);
        }
        return v;
    }

    @Override
    public void prepare(RenderShader shader) {
        super.prepare(shader);
        // Uses the same priority as the environment branch in bind: own texture first,
        // then the world's panorama skybox. Both places must change together, or the flag and the
        // bound texture disagree.
        if (!Texture.isRenderable(environment) || !isEnabled()) {
            environmentActive = false;
            World w = EngineState.currentWorld;
            if (w != null) {
                LigthSettings ls = w.getLightSettings();
                if (ls.skyboxType == LigthSettings.SkyboxType.Panorama && ls.getTexture() != null) {
                    environmentActive = true;
                }
            }
        } else {
            environmentActive = true;
        }
        maskFailed = false;
        // With either source unset there is no mask, and the cached source fields are cleared so a
        // later bake starts fresh.
        if (alpha == null || albedo == null) {
            alphaMask = null;
            maskAlphaSource = null;
            maskAlbedoSource = null;
        } else {
            // When either source is not writable, maskFailed is set. A mask baked on an earlier
            // call stays in use only while it was baked from these same sources.
            if (!alpha.isWritable() || !albedo.isWritable()) {
                maskFailed = true;
                if (maskAlphaSource != alpha || maskAlbedoSource != albedo) {
                    alphaMask = null;
                }
            } else {
                // Any change of source texture, or of minimalAlphaIntensity, makes the existing
                // mask stale.
                if (maskAlphaSource != alpha || maskAlbedoSource != albedo || maskMinAlpha != minimalAlphaIntensity) {
                    alphaMask = null;
                }
                if (alphaMask == null) {
                    maskAlphaSource = alpha;
                    maskAlbedoSource = albedo;
                    maskMinAlpha = minimalAlphaIntensity;
                    // Bake the alpha map's red channel into the alpha of a copy of the albedo
                    int w0 = MathUtil.max(alpha.getWidth(), albedo.getWidth());
                    int h0 = MathUtil.max(alpha.getHeight(), albedo.getHeight());
                    alphaMask = new GlTextureSurface(w0, h0);
                    for (int x = 0; x < w0; x++) {
                        // u and v are normalised mask coordinates below 1, so each sampled index
                        // stays under that texture's own size. For example, at x=100 of 512,
                        // u=0.1953125, which samples albedo column 100 and alpha column 50.
                        float u = (float) x / (float) w0;
                        for (int y = 0; y < h0; y++) {
                            float v = (float) y / (float) h0;
                            Color c = albedo.getPixel((int) (u * albedo.getWidth()), (int) (v * albedo.getHeight()));
                            // Alpha is the alpha map's red channel plus minimalAlphaIntensity,
                            // clamped to 0..1. Red 0.3 with the default 0.5 gives 0.8, and red 0.7
                            // gives 1.2, which is clamped to 1.
                            c.setFloatAlpha(MathUtil.clamp01(alpha.getPixel((int) (u * alpha.getWidth()), (int) (v * alpha.getHeight())).getFloatRed() + minimalAlphaIntensity));
                            alphaMask.setPixel(x, y, c.instance);
                        }
                    }
                    // Uploaded once after every texel is written.
                    alphaMask.upload();
                }
            }
        }
        // This also covers a mask that was baked on an earlier call but is no longer uploaded, so
        // bind always gets an uploaded surface.
        if (alphaMask != null && !alphaMask.isLoaded()) {
            alphaMask.upload();
        }

        // The has-map flags test for null only, while bind tests isRenderable. A texture
        // that is set but not renderable gets its flag on and the fallback bound.
        shader.setUniformBool(HAS_ALBEDO_KEY, albedo != null);
        // Normal, roughness and metallic flags also need receiveLight. The ao flag does not.
        shader.setUniformBool(HAS_NORMAL_KEY, normal != null && receiveLight && isEnabled());
        shader.setUniformBool(HAS_ROUGHNESS_KEY, roughness != null && receiveLight && isEnabled());
        shader.setUniformBool(HAS_METALLIC_KEY, metallic != null && receiveLight && isEnabled());
        shader.setUniformBool(HAS_AO_KEY, ao != null && isEnabled());
        shader.setUniformBool(HAS_ENVIRONMENT_KEY, environmentActive && isEnabled());
        // Uses alphaCutout as it was stored before the clamp at the end of this method.
        shader.setUniformBool(ENABLE_ALPHA_CUTOUT_KEY, alphaCutout > 0);
        shader.setUniformBool(RECEIVE_LIGHT_KEY, receiveLight);
        // A height map with zero intensity counts as absent.
        shader.setUniformBool(HAS_HEIGHT_KEY, height != null && heightIntensity != 0f && isEnabled());
        shader.setUniformBool(DISCARD_EDGES_KEY, discardEdges);
        shader.setUniformBool(USE_WORLD_UV_KEY, uvSource == UvSource.World);
        World w = EngineState.currentWorld;
        if (w != null) {
            LigthSettings ls = w.getLightSettings();
            LigthSettings.SpecularMode sm = ls.specularModeV3;
            // BRDF_GGX turns on both the GGX and BRDF flags, while Simple turns on only the
            // dot-specular flag.
            shader.setUniformBool(ENABLE_GGX_KEY, sm == LigthSettings.SpecularMode.GGX || sm == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_BRDF_KEY, ls.specularModeV3 == LigthSettings.SpecularMode.BRDF || ls.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_DOT_SPECULAR_KEY, ls.specularModeV3 == LigthSettings.SpecularMode.Simple);
            // Uncharted2 and ACES each also turn on the general tonemap flag, because only
            // Disabled turns it off.
            shader.setUniformBool(ENABLE_TONEMAP_KEY, ls.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(ENABLE_UNCHARTED2_KEY, ls.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(ENABLE_ACES_KEY, ls.tonemapV2 == LigthSettings.TonemapMode.ACES);
            // Fog counts as on only if it is enabled and the fog color's alpha is above zero, so a
            // fully transparent fog color disables it.
            shader.setUniformBool(ENABLE_FOG_KEY, ls.enableFog && ls.fogColor.getAlphaFloat() > 0f);
            shader.setUniformBool(FOG_SQRT_KEY, ls.fogType == LigthSettings.FogType.LinearSqrt);
        }
        // The clamp runs after the cutout flag above has been written. A stored -0.2 turns the
        // cutout flag off this call and then becomes 0. A stored 1.5 becomes 1 before bind
        // sends it.
        alphaCutout = MathUtil.clamp(0f, alphaCutout, 1f);
    }

    @Override
    public boolean usesLighting() {
        if (!isEnabled()) return false;
        if (!receiveLight) return false;
        if (normal != null) return true;
        if (roughness != null) return true;
        if (environment != null) return true;
        return height != null;
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry entry;
        if ((entry = SerializableShaderEntry.find("discardEdges", "Boolean", entries)) != null)
            discardEdges = SerializableShaderEntry.getBoolean(entry);
        if ((entry = SerializableShaderEntry.find("receiveLight", "Boolean", entries)) != null)
            receiveLight = SerializableShaderEntry.getBoolean(entry);
        if ((entry = SerializableShaderEntry.find("alphaCutout", "Float", entries)) != null)
            alphaCutout = SerializableShaderEntry.getFloat(entry);
        if ((entry = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", entries)) != null)
            minimalAlphaIntensity = SerializableShaderEntry.getFloat(entry);
        if ((entry = SerializableShaderEntry.find("specularIntensity", "Float", entries)) != null)
            specular.setValue(SerializableShaderEntry.getFloat(entry));
        // The "color" entry is consulted only when no "diffuse" entry exists.
        if ((entry = SerializableShaderEntry.find("diffuse", "Color", entries)) != null) {
            ColorINT color = SerializableShaderEntry.getColor(entry);
            if (color != null) diffuse = color.getRuntimeColor();
        } else if ((entry = SerializableShaderEntry.find("color", "Color", entries)) != null) {
            ColorINT color = SerializableShaderEntry.getColor(entry);
            if (color != null) diffuse = color.getRuntimeColor();
        }
        Texture2 texture2;
        // The "texture" entry is the fallback name for the albedo, used only when no "albedo"
        // entry exists.
        if ((entry = SerializableShaderEntry.find("albedo", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                albedo = texture2.getRuntimeTexture();
        } else if ((entry = SerializableShaderEntry.find("texture", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                albedo = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("normalMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                normal = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("roughnessMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                roughness = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("aoMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                ao = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("metallicMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                metallic = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("environmentMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                environment = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("heightMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                height = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("alphaMap", "Texture", entries)) != null) {
            if ((texture2 = SerializableShaderEntry.getTexture(entry)) != null)
                alpha = texture2.getRuntimeTexture();
        }
        if ((entry = SerializableShaderEntry.find("heightIntensity", "Float", entries)) != null)
            heightIntensity = SerializableShaderEntry.getFloat(entry);
        if ((entry = SerializableShaderEntry.find("uvSource", "String", entries)) != null) {
            // Enum valueOf throws IllegalArgumentException for a string other than Vertex or
            // World. The exception leaves this method, so uvSize and the UV vectors are then not
            // read.
            uvSource = UvSource.valueOf(SerializableShaderEntry.getString(entry));
        }
        if ((entry = SerializableShaderEntry.find("uvSize", "Float", entries)) != null) {
            uvSize = SerializableShaderEntry.getFloat(entry);
        }
        // Each UV vector is read from an entry named after its field.
        uv.readEntries(entries);
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {
        // Collects the entries to keep. findOrCreate still searches the original list, which is
        // replaced only at the end.
        List<SerializableShaderEntry> out = new ArrayList<>();
        SerializableShaderEntry entry;
        out.add(entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", entries));
        SerializableShaderEntry.setBoolean(entry, discardEdges);
        out.add(entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", entries));
        SerializableShaderEntry.setBoolean(entry, receiveLight);
        out.add(entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries));
        SerializableShaderEntry.setFloat(entry, alphaCutout);
        out.add(entry = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", entries));
        SerializableShaderEntry.setFloat(entry, minimalAlphaIntensity);
        out.add(entry = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", entries));
        SerializableShaderEntry.setFloat(entry, specular.getValue());
        // Always written under "diffuse", so the "color" fallback in readEntries applies only to
        // lists that have no "diffuse" entry.
        out.add(entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries));
        SerializableShaderEntry.setColor(entry, diffuse.instance);
        out.add(entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, albedo);
        out.add(entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, normal);
        out.add(entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, roughness);
        out.add(entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, ao);
        out.add(entry = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, metallic);
        out.add(entry = SerializableShaderEntry.findOrCreate("environmentMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, environment);
        out.add(entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, height);
        out.add(entry = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", entries));
        SerializableShaderEntry.setTexture(entry, alpha);
        out.add(entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries));
        SerializableShaderEntry.setFloat(entry, heightIntensity);
        out.add(entry = SerializableShaderEntry.findOrCreate("uvSource", "String", entries));
        SerializableShaderEntry.setString(entry, uvSource.toString());
        out.add(entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", entries));
        SerializableShaderEntry.setFloat(entry, uvSize);
        // Searches the old list for existing UV entries and appends them to out.
        uv.writeEntries(entries, out);
        // Clear and refill happen only after every lookup above, because findOrCreate reads the
        // old list.
        entries.clear();
        entries.addAll(out);
    }

    @Override
    public void setVector(String key, Vector2 v) {
        // Unknown keys fall through to the base binder, using the same exception path as
        // getVector.
        try {
            uv.setVectorByName(key, v);
        } catch (Exception e) {
            super.setVector(key, v);
        }
    }

    /**
     * Per-map tiling and offset vectors. The field names double as the entry names and as the keys
     * for the by-name accessors.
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
        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Walks the declared fields by reflection and gives each Vector2 its own copy. A field
         * that throws IllegalAccessException keeps the new instance's default, with tiling 1 and
         * offset 0.
         */
        public MetallicPBRBinder.UVs copyUVs() {
            MetallicPBRBinder.UVs uv = new MetallicPBRBinder.UVs();
            Field[] fields = MetallicPBRBinder.UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {
                    Field f = fields[i];
                    Object o = f.get(this);
                    if (o instanceof JAVARuntime.Vector2) {
                        o = ((JAVARuntime.Vector2) o).copy();
                    }
                    f.set(uv, o);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return uv;
        }

        /**
         * Matches field names ignoring case: "ALBEDOTILLING" finds albedoTilling, but
         * "albedoTiling" with one l finds nothing and throws EntryNotFoundException.
         */
        public Vector2 getVectorByName(String key) {
            Field[] fields = MetallicPBRBinder.UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equalsIgnoreCase(key)) {
                    try {
                        return ((JAVARuntime.Vector2) f.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + key);
        }

        /**
         * Stores the native vector from v into the first field whose name matches, ignoring case.
         * With no match it throws EntryNotFoundException, which setVector uses to fall back to the
         * base binder.
         */
        public void setVectorByName(String key, Vector2 v) {
            Field[] fields = MetallicPBRBinder.UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equalsIgnoreCase(key)) {
                    try {
                        f.set(this, v.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + key);
        }

        /**
         * Looks up each field by its exact name with type "Vector2". A field with no entry, or
         * whose entry yields null, keeps its current value.
         */
        public void readEntries(List<SerializableShaderEntry> entries) {
            SerializableShaderEntry entry;
            Field[] fields = MetallicPBRBinder.UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if ((entry = SerializableShaderEntry.find(f.getName(), "Vector2", entries)) != null) {
                    Vector2 v = SerializableShaderEntry.getVector2(entry);
                    if (v != null) {
                        try {
                            f.set(this, v.getNativeVector());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Reuses or creates entries in old but appends them to nw. A field that is null gets no
         * entry in nw, so writeEntries in the outer class drops it when it replaces the list.
         */
        public void writeEntries(List<SerializableShaderEntry> old, List<SerializableShaderEntry> nw) {
            Field[] fields = MetallicPBRBinder.UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", old);
                try {
                    JAVARuntime.Vector2 v = (JAVARuntime.Vector2) f.get(this);
                    if (v != null) {
                        SerializableShaderEntry.setVector2(entry, v.instance);
                        nw.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * World sets the useWorldUV flag in prepare, and Vertex clears it. The constant's name is the
     * saved string that readEntries parses.
     */
    public enum UvSource {
        Vertex,
        World;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static MetallicPBRBinder.UvSource[] getValues() {
            return new MetallicPBRBinder.UvSource[]{Vertex, World};
        }
    }

}
