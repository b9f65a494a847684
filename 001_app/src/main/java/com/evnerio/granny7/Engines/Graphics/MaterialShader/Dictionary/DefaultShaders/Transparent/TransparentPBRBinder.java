/*
 * Configures a transparent, physically based material for drawing and saves and loads its
 * settings. prepare runs before bind: it bakes an alpha mask from the albedo and alpha textures
 * when both can be read pixel by pixel, uploads it, and sets the shader's boolean feature flags
 * from the material and the current world's light settings. bind then picks the blend function,
 * fills each texture slot present in the program with a map or a default texture, and uploads the
 * numeric uniforms. writeEntries and readEntries turn the settings into a keyed entry list and
 * back. The nested UVs class holds tiling and offset vectors and reaches them by reflection on
 * field name.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import editor.EditorHidden;
import binding.Bindable;

import texture.GlTextureSurface;
import texture.Texture2;

import app.ref.DefaultTextures;
import app.gl30.GlFacade;
import math.MathUtil;
import exceptions.EntryNotFoundException;
import shader.ShaderProgram;
import app.scene2.EngineState;
import app.render.Renderer;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Bindable
public class TransparentPBRBinder extends ShaderBinder {

    /**
     * Only World changes behaviour: prepare sets useWorldUV when uvSource is World and clears it
     * otherwise.
     */
    public static enum UVSource {
        Vertex,
        World
    }

    /**
     * In bind, Normal selects blendStandard and Additive selects blendPremultiplied.
     */
    public static enum BlendMode {
        Normal,
        Additive
    }

    // Defaults
    @Order(idx = -3) public boolean receiveLight = true;

    @Order(idx = -1) public BlendMode transparency = BlendMode.Normal;
    /**
     * 0 disables cutout. prepare clamps this field to 0..1.
     */
    @Order(idx = -1) public float alphaCutout = 0.05f;

    // Base diffuse color
    @Order(idx = 0) public JAVARuntime.Color diffuse = new JAVARuntime.Color(255, 255, 255);

    // Slider values
    @Order(idx = 4) public FloatSlider specular = new FloatSlider(0.8f, 0.0f, 1.0f);

    // Maps
    @Order(idx = 1) public Texture albedo;   // Albedo / diffuse map
    /**
     * The normal and roughness maps only raise their flags in prepare when receiveLight is also
     * true, though bind still binds them when renderable.
     */
    @Order(idx = 2) @EditorHidden public Texture normal;   // Normal map
    @Order(idx = 3) @EditorHidden public Texture roughness;  // Roughness map
    @Order(idx = 6) @EditorHidden public Texture ao;   // Ambient occlusion map
    /**
     * Any set map here, or a normal, roughness or height map, makes usesLighting return true while
     * receiveLight holds.
     */
    @Order(idx = 10) @EditorHidden public Texture emissive; // Emission map
    @Order(idx = 7) @EditorHidden public Texture height;   // Height map
    /**
     * bind uploads this divided by 100, so the default 1.0 reaches the shader as 0.01; a value of
     * exactly 0 also clears hasHeight in prepare.
     */
    @Order(idx = 8) public float heightIntensity = 1.0f; // Height map intensity scale
    @Order(idx = 9) public boolean discardEdges = false; // Discard fragments on shader edges
    /**
     * Only the red channel of this map is read when the mask is baked, and only when albedo is
     * also set.
     */
    @Order(idx = 11) @EditorHidden public Texture alpha;
    /**
     * Added to each sampled alpha before clamping to 0..1, so with 0.5 no baked pixel has alpha
     * below 0.5.
     */
    @Order(idx = 12) public float minimalAlphaIntensity = 0.5f;
    /**
     * Stored by constant name in writeEntries and read back with valueOf in readEntries.
     */
    @Order(idx = 13) public UVSource uvSource = UVSource.Vertex;
    /**
     * The alpha and albedo references the current alphaMask was baked from; prepare compares them
     * by identity to decide whether to rebake.
     */
    public Texture lastAlbedo, lastAlpha;
    public Field[] fieldCache = null;
    // UV tilling and offset for each texture map
    @Order(idx = 99) public UVs uv = new UVs();
    /**
     * Baked by prepare and bound in place of albedo when renderable.
     */
    public GlTextureSurface alphaMask = null;
    /**
     * Uploaded unchanged to the uvSize uniform and saved under the key uvSize.
     */
    @Order(idx = 14) public float uvSize = 1.0f;
    /**
     * The minimalAlphaIntensity used for the current mask; a change forces a rebake only while
     * both sources are writable.
     */
    public float lastMinimalAlpha = 0f;
    /**
     * Reset on every prepare call. It is raised only when both an alpha map and an
     * albedo are set but one is not writable.
     */
    public boolean alphaSourceUnwritable = false;

    // Texture helpers
    public boolean isTextureEnabled() {
        // Returns true unconditionally, so every isTextureEnabled check in bind, prepare and
        // usesLighting passes and the decision rests on the other operands.
        return true;
    }

    // Shader parameter names
    public static final String HAS_ALBEDO = "hasAlbedo";
    /**
     * Uniform names passed to setUniformBool in prepare; hasMetallic is always written false and
     * isTransparent always true.
     */
    public static final String HAS_NORMAL = "hasNormal";
    public static final String HAS_ROUGHNESS = "hasRoughness";
    public static final String HAS_METALLIC = "hasMetallic";
    public static final String HAS_AO = "hasAO";
    public static final String HAS_EMISSIVE = "hasEmissive";

    public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";

    public static final String RECEIVE_LIGHT = "receiveLight";

    public static final String HAS_HEIGHT = "hasHeight";
    public static final String DISCARD_EDGES = "discardEdges";
    public static final String USE_WORLD_UV = "useWorldUV";

    /**
     * These three flags and the three tonemap flags below are only written when a world is
     * current; otherwise prepare leaves them as they were.
     */
    public static final String ENABLE_GGX = "enableGGX";
    public static final String ENABLE_BRDF = "enableBRDF";
    public static final String ENABLE_DOT_SPECULAR = "enableDotSpecular";

    public static final String IS_TRANSPARENT = "isTransparent";

    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";

    /**
     * Sets the alpha blend function but leaves blending off; each bind enables blending again
     * after choosing its own function.
     */
    @Override public void beginBinding() {
        GlFacade.blendAlpha();
        GlFacade.disableBlend();
    }

    /**
     * Starts from the offset returned by the parent and threads it through every bindTexture call,
     * so each map gets the next unit and the final offset goes back to the caller for later
     * binders. Slots and uniforms the program lacks are skipped without using a unit.
     */
    @Override public int bind(Material target, ShaderProgram program, int textureOffset, ShaderUniforms uniforms) {
        textureOffset = super.bind(target, program, textureOffset, uniforms);

        switch (transparency) {
            case Normal -> GlFacade.blendStandard();
            case Additive -> GlFacade.blendPremultiplied();
        }
        // Blending is switched on here because beginBinding turned it off.
        GlFacade.enableBlend();

        // Textures

        if (uniforms.albedoMap.isPresent(program)) {
            // Priority is the baked mask if loaded, then the albedo if renderable, then white. The
            // mask carries albedo colour plus the alpha map, so it replaces albedo entirely when
            // present.
            textureOffset = Renderer.bindTexture(textureOffset, Texture2.isLoaded(alphaMask) ? alphaMask : Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white, uniforms.albedoMap.getLocation());
        }

        if (uniforms.normalMap.isPresent(program)) {
            // A missing or unrenderable map falls back to black here and for roughness, emissive
            // and height; ao falls back to white instead.
            textureOffset = Renderer.bindTexture(textureOffset, (Texture.isRenderable(normal) && isTextureEnabled()) ? normal.instance : DefaultTextures.black, uniforms.normalMap.getLocation());
        }

        if (uniforms.roughnessMap.isPresent(program)) {
            textureOffset = Renderer.bindTexture(textureOffset, (Texture.isRenderable(roughness) && isTextureEnabled()) ? roughness.instance : DefaultTextures.black, uniforms.roughnessMap.getLocation());
        }

        if (uniforms.metallicMap.isPresent(program)) {
            // No metallic map field exists, so this slot always gets black, matching the
            // hasMetallic flag that prepare always clears.
            textureOffset = Renderer.bindTexture(textureOffset, DefaultTextures.black, uniforms.metallicMap.getLocation());
        }

        if (uniforms.emissiveMap.isPresent(program)) {
            textureOffset = Renderer.bindTexture(textureOffset, (Texture.isRenderable(emissive) && isTextureEnabled()) ? emissive.instance : DefaultTextures.black, uniforms.emissiveMap.getLocation());
        }

        if (uniforms.aoMap.isPresent(program)) {
            textureOffset = Renderer.bindTexture(textureOffset, (Texture.isRenderable(ao) && isTextureEnabled()) ? ao.instance : DefaultTextures.white, uniforms.aoMap.getLocation());
        }

        // Height
        if (uniforms.heightMap.isPresent(program)) {
            textureOffset = Renderer.bindTexture(textureOffset, (Texture.isRenderable(height) && isTextureEnabled()) ? height.instance : DefaultTextures.black, uniforms.heightMap.getLocation());
        }
        if (uniforms.heightScale.isPresent(program)) {
            GlFacade.uniform1f(uniforms.heightScale.getLocation(), heightIntensity / 100.0f);
        }

        // Base
        if (uniforms.diffuseColor.isPresent(program)) {
            // Colour channels go to the shader as floats through the getFloat accessors, alpha
            // included.
            GlFacade.uniform4f(uniforms.diffuseColor.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // UV Tilling & Offset
        if (uniforms.albedoTiling.isPresent(program)) {
            // Each tiling or offset pair comes from the matching UVs vector's instance; every map
            // has its own pair even where it shares sampling with others.
            GlFacade.uniform2f(uniforms.albedoTiling.getLocation(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if (uniforms.albedoOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.albedoOffset.getLocation(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }
        if (uniforms.normalTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.normalTiling.getLocation(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }
        if (uniforms.normalOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.normalOffset.getLocation(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }
        if (uniforms.roughnessTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.roughnessTiling.getLocation(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }
        if (uniforms.roughnessOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.roughnessOffset.getLocation(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }
        if (uniforms.metallicTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.metallicTiling.getLocation(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }
        if (uniforms.metallicOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.metallicOffset.getLocation(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }
        if (uniforms.aoTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.aoTiling.getLocation(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }
        if (uniforms.aoOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.aoOffset.getLocation(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }
        if (uniforms.emissiveTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.emissiveTiling.getLocation(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }
        if (uniforms.emissiveOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.emissiveOffset.getLocation(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }
        if (uniforms.heightTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if (uniforms.heightOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        if (uniforms.alphaCutout.isPresent(program)) {
            // Uploads the value that the previous prepare clamped to 0..1.
            GlFacade.uniform1f(uniforms.alphaCutout.getLocation(), alphaCutout);
        }

        // This uniform is held as a raw location rather than an isPresent entry; a negative
        // location skips the upload.
        if (uniforms.specularIntensity >= 0) {
            GlFacade.uniform1f(uniforms.specularIntensity, specular.getValue());
        }

        if (uniforms.uvSize.isPresent(program)) {
            GlFacade.uniform1f(uniforms.uvSize.getLocation(), uvSize);
        }

        return textureOffset;
    }

    /**
     * alphaMask, lastAlpha, lastAlbedo and lastMinimalAlpha are not carried over, so the copy
     * bakes its own mask on its first prepare.
     */
    @Override public ShaderBinder copy() {
        // Texture references are shared, and the diffuse color, specular value and UV transforms
        // are duplicated.
        TransparentPBRBinder uniforms = new TransparentPBRBinder();
        uniforms.albedo = albedo;
        // Separate Color object, so editing the copy's diffuse leaves this binder's untouched.
        uniforms.diffuse = diffuse.copy();
        uniforms.normal = normal;
        uniforms.roughness = roughness;
        uniforms.ao = ao;
        uniforms.emissive = emissive;
        uniforms.height = height;
        uniforms.alphaCutout = alphaCutout;
        uniforms.heightIntensity = heightIntensity;
        uniforms.discardEdges = discardEdges;
        uniforms.receiveLight = receiveLight;
        uniforms.transparency = transparency;
        uniforms.specular.setValue(specular.getValue());
        uniforms.alpha = alpha;
        uniforms.uvSource = uvSource;
        uniforms.uvSize = uvSize;
        uniforms.minimalAlphaIntensity = minimalAlphaIntensity;
        // UV vectors are copied by writing this binder's UVs into a fresh entry list and loading
        // that list into the copy's UVs, which gives the copy new vector objects.
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        uv.saveUvEntries(new ArrayList<>(), uvEntries);
        uniforms.uv.loadUvEntries(uvEntries);
        return uniforms;
    }

    /**
     * UVs.getVector throws when no field matches, and that exception hands the lookup to the
     * parent. Names match case-insensitively.
     */
    @Override public Vector2 getVector(String name) {
        try {
            Vector2 ret = uv.getVector(name);
            if (ret != null)
                return ret;
        } catch (Exception e) {
            return super.getVector(name);
        }
        // Reached when UVs returned null without throwing; that null is returned and the parent is
        // not asked.
        return null;
    }

    @Override public boolean isTransparent() {
        return true;
    }

    /**
     * Order matters: the parent prepares first, the mask is rebuilt or kept, any unloaded mask is
     * uploaded, the flags are written, and alphaCutout is clamped last, after its flag has been
     * set from the unclamped value.
     */
    @Override public void prepare(RenderShader shader) {
        super.prepare(shader);

        // Cleared first so the flag only reflects this call's textures.
        alphaSourceUnwritable = false;

        if (alpha != null && albedo != null) {
            // Both sources must be readable pixel by pixel. If either is not,
            // alphaSourceUnwritable is raised. A mask baked from the same two textures is left in
            // place, and one baked from other textures is dropped.
            if (alpha.isWritable() && albedo.isWritable()) {
                // Textures are compared by reference, so replacing the pixels of the same Texture
                // object does not trigger a rebake.
                if (lastAlpha != alpha || lastAlbedo != albedo || lastMinimalAlpha != minimalAlphaIntensity) // Vytvorena nova alpha surface! Treba prekreslit maskovanu texturu.
                    alphaMask = null;

                if (alphaMask == null) {
                    lastAlpha = alpha;
                    lastAlbedo = albedo;
                    lastMinimalAlpha = minimalAlphaIntensity;
                    // The mask takes the smaller size per axis; for example alpha 512x256 and
                    // albedo 256x512 give a 256x256 mask.
                    int width = MathUtil.min(alpha.getWidth(), albedo.getWidth()), height = MathUtil.min(alpha.getHeight(), albedo.getHeight());
                    alphaMask = new GlTextureSurface(width, height);

                    // Runs on the CPU with one getPixel per source and one setPixel per mask
                    // pixel, so its cost grows with width times height.
                    for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) {
                        // Normalized coordinates let each source be sampled at its own resolution;
                        // for a 256-wide mask and 1024-wide albedo, x=128 gives fx=0.5 and reads
                        // albedo column 512.
                        float fx = (float) x / (float) width, fy = (float) y / (float) height;

                        Color c = albedo.getPixel((int) (albedo.getWidth() * fx), (int) (albedo.getHeight() * fy));
                        float alphaValue = alpha.getPixel((int) (alpha.getWidth() * fx), (int) (alpha.getHeight() * fy)).getFloatRed();

                        // Sum then clamp: red 0.3 with the default 0.5 gives alpha 0.8, and red
                        // 0.7 gives 1.2, clamped to 1.0.
                        c.setFloatAlpha(MathUtil.clamp01(alphaValue + minimalAlphaIntensity));
                        alphaMask.setPixel(x, y, c.instance);
                    }

                    // The fresh mask is uploaded as soon as it is filled, so bind's isLoaded check
                    // can select it.
                    alphaMask.upload();
                }
            }
            else {
                // The mask is only dropped if either texture reference changed, so a mask baked
                // earlier from these same two textures keeps being used.
                alphaSourceUnwritable = true;
                if (lastAlpha != alpha || lastAlbedo != albedo)
                    alphaMask = null;
            }
        }
        else {
            // With only one source or none, the mask and remembered sources are cleared, so
            // setting both again always produces a new bake.
            alphaMask = null; // Alpha nemoze vygenerovat maskovanu texturu pretoze nema ulohu
            lastAlpha = null;
            lastAlbedo = null;
        }

        // A mask that exists is uploaded here before bind can pick it for the albedo slot.
        if (alphaMask != null && !alphaMask.isLoaded())
            alphaMask.upload();

        // Boolean uniforms (true/false)
        shader.setUniformBool(HAS_ALBEDO, albedo != null);
        shader.setUniformBool(HAS_NORMAL, (normal != null && receiveLight) && isTextureEnabled());
        shader.setUniformBool(HAS_ROUGHNESS, (roughness != null && receiveLight) && isTextureEnabled());
        shader.setUniformBool(HAS_METALLIC, false);
        shader.setUniformBool(HAS_AO, ao != null && isTextureEnabled());
        shader.setUniformBool(HAS_EMISSIVE, emissive != null && isTextureEnabled());
        // Uses alphaCutout before the clamp below, so a negative value disables the cutout and 1.5
        // enables it and is then stored as 1.0.
        shader.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0.0f);
        shader.setUniformBool(RECEIVE_LIGHT, receiveLight);
        // A zero intensity turns the height path off even when a height map is set.
        shader.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0.0f && isTextureEnabled());
        shader.setUniformBool(DISCARD_EDGES, discardEdges);
        shader.setUniformBool(USE_WORLD_UV, uvSource == UVSource.World);

        shader.setUniformBool(IS_TRANSPARENT, true);

        // Reads the engine-wide current world; with none, lighting-model and tonemap flags are not
        // touched.
        World world = EngineState.currentWorld;
        if (world != null) {
            LigthSettings settings = world.getLightSettings();

            // BRDF_GGX raises both the GGX and the BRDF flags, and Simple raises only the
            // dot-specular flag; any other mode raises none of the three.
            shader.setUniformBool(ENABLE_GGX, settings.specularModeV3 == LigthSettings.SpecularMode.GGX || settings.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(ENABLE_BRDF, settings.specularModeV3 == LigthSettings.SpecularMode.BRDF || settings.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);

            shader.setUniformBool(ENABLE_DOT_SPECULAR, settings.specularModeV3 == LigthSettings.SpecularMode.Simple);

            // Any mode other than Disabled enables tonemapping; Uncharted2 and ACES each also
            // raise their own flag.
            shader.setUniformBool(ENABLE_TONEMAP, settings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(ENABLE_UNCHARTED2, settings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(ENABLE_ACES, settings.tonemapV2 == LigthSettings.TonemapMode.ACES);
        }

        // The clamped value is what writeEntries saves and what bind uploads.
        alphaCutout = MathUtil.clamp(0.0f, alphaCutout, 1.0f);
    }

    /**
     * Returns true only with receiveLight set and at least one of the normal, roughness, emissive
     * or height maps present; albedo, ao and alpha do not count.
     */
    @Override public boolean usesLighting() {
        if (!isTextureEnabled())
            return false;

        if (!receiveLight)
            return false;

        return normal != null || roughness != null || emissive != null || height != null;
    }

    /**
     * Keys must match those written in writeEntries. An absent entry or a null read leaves the
     * field unchanged, so loading onto a used binder keeps earlier values. alphaCutout is not
     * clamped here but on the next prepare.
     */
    @Override public void readEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry entry;

        if ((entry = SerializableShaderEntry.find("discardEdges", "Boolean", entries)) != null)
            discardEdges = SerializableShaderEntry.getBoolean(entry);

        if ((entry = SerializableShaderEntry.find("receiveLight", "Boolean", entries)) != null)
            receiveLight = SerializableShaderEntry.getBoolean(entry);

        if ((entry = SerializableShaderEntry.find("alphaCutout", "Float", entries)) != null)
            alphaCutout = SerializableShaderEntry.getFloat(entry);

        if ((entry = SerializableShaderEntry.find("specularIntensity", "Float", entries)) != null)
            specular.setValue(SerializableShaderEntry.getFloat(entry));

        // The color key is read only when no diffuse entry exists, and a null colour leaves
        // diffuse as it was.
        if ((entry = SerializableShaderEntry.find("diffuse", "Color", entries)) != null) {
            ColorINT col = SerializableShaderEntry.getColor(entry);
            if (col != null)
                diffuse = col.getRuntimeColor();
        }
        else if ((entry = SerializableShaderEntry.find("color", "Color", entries)) != null) {
            ColorINT col = SerializableShaderEntry.getColor(entry);
            if (col != null)
                diffuse = col.getRuntimeColor();
        }

        // The texture key is read only when no albedo entry exists; a null texture leaves the
        // current albedo in place.
        if ((entry = SerializableShaderEntry.find("albedo", "Texture", entries)) != null) { // albedo
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                albedo = tex.getRuntimeTexture();
        }
        else if ((entry = SerializableShaderEntry.find("texture", "Texture", entries)) != null) { // texture
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                albedo = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("normalMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                normal = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("roughnessMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                roughness = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("aoMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                ao = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("emissiveMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                emissive = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("heightMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                height = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("heightIntensity", "Float", entries)) != null)
            heightIntensity = SerializableShaderEntry.getFloat(entry);

        if ((entry = SerializableShaderEntry.find("alphaMap", "Texture", entries)) != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(entry);
            if (tex != null)
                alpha = tex.getRuntimeTexture();
        }

        if ((entry = SerializableShaderEntry.find("uvSource", "String", entries)) != null) {
            // valueOf throws for a stored name that matches no constant, which ends the read here
            // and leaves the later fields unread.
            uvSource = UVSource.valueOf(SerializableShaderEntry.getString(entry));
        }

        if ((entry = SerializableShaderEntry.find("uvSize", "Float", entries)) != null) {
            uvSize = SerializableShaderEntry.getFloat(entry);
        }

        if ((entry = SerializableShaderEntry.find("transparency", "String", entries)) != null) {
            // Same valueOf rule as uvSource: the stored string must match a BlendMode constant
            // name exactly.
            transparency = BlendMode.valueOf(SerializableShaderEntry.getString(entry));
        }

        if ((entry = SerializableShaderEntry.find("minimalAlphaIntensity", "Float", entries)) != null) {
            minimalAlphaIntensity = SerializableShaderEntry.getFloat(entry);
        }

        // UV vectors are read last, from entries whose keys are the UVs field names.
        uv.loadUvEntries(entries);
    }

    /**
     * Every key is looked up with findOrCreate, so existing entry objects are updated in place,
     * and each one is collected in rent in a fixed order.
     */
    @Override public void writeEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry ret;
        List<SerializableShaderEntry> rent = new ArrayList<>();

        ret = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", entries);
        rent.add(ret);
        SerializableShaderEntry.setBoolean(ret, discardEdges);

        ret = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", entries);
        rent.add(ret);
        SerializableShaderEntry.setBoolean(ret, receiveLight);

        ret = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
        rent.add(ret);
        SerializableShaderEntry.setFloat(ret, alphaCutout);

        ret = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", entries);
        rent.add(ret);
        SerializableShaderEntry.setFloat(ret, specular.getValue());

        ret = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
        rent.add(ret);
        // Saved under diffuse only; readEntries still accepts an older color key as a fallback.
        SerializableShaderEntry.setColor(ret, diffuse.instance);

        ret = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, albedo);

        ret = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, normal);

        ret = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, roughness);

        ret = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, ao);

        ret = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, emissive);

        ret = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, height);

        ret = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
        rent.add(ret);
        SerializableShaderEntry.setFloat(ret, heightIntensity);

        ret = SerializableShaderEntry.findOrCreate("alphaMap", "Texture", entries);
        rent.add(ret);
        SerializableShaderEntry.setTexture(ret, alpha);

        ret = SerializableShaderEntry.findOrCreate("uvSource", "String", entries);
        rent.add(ret);
        SerializableShaderEntry.setString(ret, uvSource.toString());

        ret = SerializableShaderEntry.findOrCreate("uvSize", "Float", entries);
        rent.add(ret);
        SerializableShaderEntry.setFloat(ret, uvSize);

        ret = SerializableShaderEntry.findOrCreate("transparency", "String", entries);
        rent.add(ret);
        SerializableShaderEntry.setString(ret, transparency.toString());

        ret = SerializableShaderEntry.findOrCreate("minimalAlphaIntensity", "Float", entries);
        rent.add(ret);
        SerializableShaderEntry.setFloat(ret, minimalAlphaIntensity);

        // Appends one Vector2 entry per non-null UVs field to rent, after the material entries.
        uv.saveUvEntries(entries, rent);

        // Entries not collected in rent, such as an older color or texture key, are dropped here.
        // rent is a separate list, so clearing entries does not lose the collected entries.
        entries.clear();
        entries.addAll(rent);
    }

    /**
     * A name no UVs field matches throws inside uv.setVector, and the value is then passed to
     * the parent.
     */
    @Override public void setVector(String name, Vector2 value) {
        try {
            uv.setVector(name, value);
        } catch (Exception e) {
            super.setVector(name, value);
        }
    }

    /**
     * Each Vector2 field is found by reflection through its declared name, so renaming a field
     * changes its entry key and its getVector and setVector name.
     */
    @Bindable
    public static class UVs {

        @Order(idx = 0) public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1) public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 2) public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 3) public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();
        @Order(idx = 4) public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 5) public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 6) public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 7) public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();
        @Order(idx = 8) public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 9) public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();
        @Order(idx = 10) public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 11) public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();
        @Order(idx = 12) public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 13) public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Matches field names ignoring case and returns the field's instance rather than the
         * JAVARuntime wrapper.
         */
        public Vector2 getVector(String name) {
            Field[] fields = UVs.class.getDeclaredFields();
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
            // The throw is the not-found signal that the outer getVector and setVector catch to
            // fall back to the parent.
            throw new EntryNotFoundException("Entry not found: " + name);
        }

        public void setVector(String name, Vector2 value) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        // Replaces the field with the native vector of value rather than writing
                        // into the existing object.
                        f.set(this, value.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }

        public void loadUvEntries(List<SerializableShaderEntry> entries) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];

                // Looks for an entry with this field's name and type Vector2; a missing entry or a
                // null vector keeps the current value.
                SerializableShaderEntry entry = SerializableShaderEntry.find(f.getName(), "Vector2", entries);
                if (entry != null) {
                    Vector2 v2 = SerializableShaderEntry.getVector2(entry);
                    if (v2 != null) {
                        try {
                            f.set(this, v2.getNativeVector());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // @param: existing -> All entries; ret -> Entries in returnable list for direct modifications and have to be written to existing list
        public void saveUvEntries(List<SerializableShaderEntry> existing, List<SerializableShaderEntry> ret) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                // The entry is found or created in existing, but it is only added to ret when the
                // field holds a non-null vector.
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", existing);

                try {
                    JAVARuntime.Vector2 nv = ((JAVARuntime.Vector2) f.get(this));
                    if (nv != null) {
                        SerializableShaderEntry.setVector2(entry, nv.instance);
                        ret.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
