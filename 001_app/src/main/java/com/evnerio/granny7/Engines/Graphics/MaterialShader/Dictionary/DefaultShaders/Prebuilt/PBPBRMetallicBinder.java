/*
 * Binds a metallic-workflow PBR material to a shader program, and saves and loads its settings as
 * named, typed entries. prepare sets the shader's boolean switches: which maps exist, lighting, UV
 * source, and the specular, tonemap and fog modes taken from the current world's light settings.
 * bind attaches textures to successive slots and uploads colour, tiling, offset and scalar
 * uniforms, skipping every uniform the program lacks. The nested UVs holder keeps a tiling and an
 * offset vector per map and is reached by reflection over its fields for copying, name lookup and
 * serialization. readEntries and writeEntries map fields to entries by fixed keys, and
 * writeEntries leaves the list holding exactly what it wrote.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt;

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

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render.Renderer;
import app.scene2.EngineState;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import binding.Bindable;
import editor.EditorHidden;
import exceptions.EntryNotFoundException;
import math.MathUtil;
import shader.ShaderProgram;
import texture.Texture2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Bindable
public class PBPBRMetallicBinder extends ShaderBinder {
    // Константы имен полей шейдера.
    public static final String ENABLE_GGX = "enableGGX";
    /**
     * ENABLE_GGX and ENABLE_BRDF are both raised when the world's specular mode is BRDF_GGX, so
     * the shader may see more than one specular switch on at once.
     */
    public static final String ENABLE_BRDF = "enableBRDF";
    public static final String ENABLE_DOT_SPECULAR = "enableDotSpecular";
    /**
     * ENABLE_TONEMAP is on for every tonemap mode except Disabled, while ENABLE_UNCHARTED2 and
     * ENABLE_ACES each pick one curve, so a mode other than those two turns on tonemapping with
     * neither curve flag set.
     */
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";
    /**
     * Raised only when fog is enabled and the fog colour's alpha is above zero, so fully
     * transparent fog counts as off.
     */
    public static final String ENABLE_FOG = "enableFog";
    public static final String FOG_SQRT = "fogSQRT";

    /**
     * prepare sets these flags from null tests combined with receiveLight or isUsable, not from
     * the texture that bind finally attaches.
     */
    public static final String HAS_ALBEDO = "hasAlbedo";
    public static final String HAS_NORMAL = "hasNormal";
    public static final String HAS_ROUGHNESS = "hasRoughness";
    public static final String HAS_METALLIC = "hasMetallic";
    public static final String HAS_AO = "hasAO";
    public static final String HAS_ENVIRONMENT = "hasEnvironment";

    public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";
    /**
     * Besides naming the shader switch, this string is the saved Boolean key for receiveLight, so
     * changing it changes the stored key as well.
     */
    public static final String RECEIVE_LIGHT = "receiveLight";
    public static final String HAS_HEIGHT = "hasHeight";
    /**
     * Also the saved Boolean key for discardEdges in readEntries and writeEntries.
     */
    public static final String DISCARD_EDGES = "discardEdges";

    /**
     * True only when uvSource is World.
     */
    public static final String USE_WORLD_UV = "useWorldUV";

    /**
     * Источник UV-координат.
     */
    public enum UvSource {
        /**
         * Vertex is the default. writeEntries saves the constant's name and readEntries turns it
         * back with valueOf, so renaming a constant stops older saved names from loading.
         */
        Vertex,
        World
    }

    // --- Текстуры ---
    public Texture albedo;

    /**
     * Normal, roughness and metallic maps are flagged to the shader only while receiveLight is
     * true.
     */
    public Texture normal;

    public Texture roughness;

    /**
     * Environment-текстура. Если здесь ничего нет, binder возьмёт
     * environment из текущего мира, если там Panorama.
     */
    @Order(idx = -2)
    @EditorHidden
    public Texture environment;

    /**
     * Unlike normal, roughness and metallic, the AO flag does not depend on receiveLight.
     */
    public Texture ao;

    /**
     * HAS_HEIGHT also needs a non-zero heightIntensity, so a height map with intensity 0 is not
     * flagged.
     */
    public Texture height;

    public Texture spare;

    public Texture metallic;

    // --- Сырые значения без Texture-обёрток ---
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * Default 0.8 within 0 to 1. copy passes the value into the new binder's own slider rather
     * than sharing the slider, and the value is saved under the key specularIntensity.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0f, 1f);

    /**
     * When false, usesLighting returns false, and the normal, roughness and metallic flags drop
     * even if those maps are set.
     */
    public boolean receiveLight = true;

    /**
     * Any value above zero turns on ENABLE_ALPHA_CUTOUT. prepare clamps the stored value with
     * MathUtil.clamp after that test.
     */
    public float alphaCutout = 0.05f;

    /**
     * bind divides this by 100 before upload, so the default 1.0 reaches heightScale as 0.01. Zero
     * turns HAS_HEIGHT off.
     */
    public float heightIntensity = 1.0f;

    /**
     * Only forwarded to the DISCARD_EDGES switch and saved; bind uploads nothing for it.
     */
    public boolean discardEdges = false;

    /**
     * Selects USE_WORLD_UV in prepare.
     */
    @Order(idx = 13)
    public UvSource uvSource = UvSource.Vertex;

    /**
     * Uploaded unchanged to the uvSize uniform and saved under the key uvSize.
     */
    @Order(idx = 14)
    public float uvSize = 1.0f;

    /**
     * Holds one tiling and one offset vector per map; bind reads it each call, and getVector and
     * setVector on the binder look here first.
     */
    @Order(idx = 99)
    public UVs uv = new UVs();

    // Вспомогательное поле, показывает, был ли реально валиден environment.
    public boolean hasEnvironment = false;

    public Field[] fields = null;


    /**
     * Texture fields are shared by reference with the source, while diffuse, the specular value
     * and the UV vectors get their own objects, so editing a copy's colour or tiling leaves the
     * source untouched. hasEnvironment is not carried over, because prepare recomputes it.
     */
    @Override
    public ShaderBinder copy() {
        PBPBRMetallicBinder binder = new PBPBRMetallicBinder();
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
        binder.receiveLight = receiveLight;
        binder.specular.setValue(specular.getValue());
        binder.uvSource = uvSource;
        binder.uvSize = uvSize;
        binder.uv = uv.copy();
        return binder;
    }

    /**
     * Each Renderer.bindTexture call takes the current slot and returns the slot for the next map,
     * so a map whose uniform is absent takes no slot and the result is the next free slot for the
     * caller.
     */
    @Override
    public int bind(Material material, ShaderProgram program, int slot, ShaderUniforms uniforms) {
        // Slots start after whatever the base binder bound.
        int activeSlot = super.bind(material, program, slot, uniforms);

        // When a map is missing or unrenderable, a default is bound instead. Albedo, metallic, AO
        // and environment fall back to white; normal, roughness and height fall back to
        // black.
        if (uniforms.albedoMap.isPresent(program)) {
            // Albedo is the one map chosen on renderability alone, without the isUsable test.
            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white,
                    uniforms.albedoMap.getLocation()
            );
        }

        if (uniforms.normalMap.isPresent(program)) {
            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    Texture.isRenderable(normal) && isUsable() ? normal.instance : DefaultTextures.black,
                    uniforms.normalMap.getLocation()
            );
        }

        if (uniforms.roughnessMap.isPresent(program)) {
            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    Texture.isRenderable(roughness) && isUsable()? roughness.instance : DefaultTextures.black,
                    uniforms.roughnessMap.getLocation()
            );
        }

        // Metallic gets its own branch only so that a real map can be counted before it is bound.
        if (uniforms.metallicMap.isPresent(program)) {
            Texture2 metallicTexture;

            if (Texture.isRenderable(metallic) && isUsable()) {
                // Incremented only when a real metallic map is chosen, not for the white fallback.
                Renderer.FrameStats.Counter.count++;
                metallicTexture = metallic.instance;
            } else {
                metallicTexture = DefaultTextures.white;
            }

            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    metallicTexture,
                    uniforms.metallicMap.getLocation()
            );
        }

        // The binder's own environment texture wins. Otherwise the world's texture is used, but
        // only for a Panorama skybox with a non-null texture. In every other case white
        // is bound.
        if (uniforms.environmentMap.isPresent(program)) {
            // null marks that no environment has been picked yet; any path that finds none leaves
            // it null for the white fallback below.
            Texture2 finalEnvironment = null;

            if (Texture.isRenderable(environment) && isUsable()) {
                // У объекта своя environment-текстура.
                finalEnvironment = environment.instance;
            } else {
                // Используем environment мира, если там Panorama.
                World world = EngineState.currentWorld;

                // With no current world, or a world whose skybox is not a Panorama, nothing is
                // picked here.
                if (world != null) {
                    LigthSettings s = world.getLightSettings();

                    if (s.skyboxType == LigthSettings.SkyboxType.Panorama) {
                        Texture2 t = s.getTexture();

                        if (t != null) {
                            finalEnvironment = t;
                        }
                    }
                }
            }

            if (finalEnvironment == null) {
                finalEnvironment = DefaultTextures.white;
            }

            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    finalEnvironment,
                    uniforms.environmentMap.getLocation()
            );
        }

        if (uniforms.aoMap.isPresent(program)) {
            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    Texture.isRenderable(ao) && isUsable() ? ao.instance : DefaultTextures.white,
                    uniforms.aoMap.getLocation()
            );
        }

        if (uniforms.heightMap.isPresent(program)) {
            activeSlot = Renderer.bindTexture(
                    activeSlot,
                    Texture.isRenderable(height) && isUsable() ? height.instance : DefaultTextures.black,
                    uniforms.heightMap.getLocation()
            );
        }

        // Worked example: heightIntensity 50 gives 50 / 100 = 0.5 for heightScale.
        if (uniforms.heightScale.isPresent(program)) {
            GlFacade.uniform1f(uniforms.heightScale.getLocation(), heightIntensity / 100.0f);
        }

        // The alpha channel is sent too, as the fourth component.
        if (uniforms.diffuseColor.isPresent(program)) {
            GlFacade.uniform4f(
                    uniforms.diffuseColor.getLocation(),
                    diffuse.getFloatRed(),
                    diffuse.getFloatGreen(),
                    diffuse.getFloatBlue(),
                    diffuse.getFloatAlpha()
            );
        }

        // Each map has its own tiling and offset pair, read from the wrapper's instance x and y.
        // Each pair is uploaded only if the program declares it, so a shader can use one shared
        // pair or none at all.
        if (uniforms.albedoTiling.isPresent(program)) {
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

        // Height uses the heightTilling and heightOffset fields of uv.
        if (uniforms.heightTiling.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }

        if (uniforms.heightOffset.isPresent(program)) {
            GlFacade.uniform2f(uniforms.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        // Sent as currently stored; prepare is where the value gets clamped.
        if (uniforms.alphaCutout.isPresent(program)) {
            GlFacade.uniform1f(uniforms.alphaCutout.getLocation(), alphaCutout);
        }

        // This one is a raw int location rather than an entry with isPresent; any negative value,
        // such as the -1 that GL reports for a missing uniform, skips the upload.
        if (uniforms.specularIntensity >= 0) {
            GlFacade.uniform1f(uniforms.specularIntensity, specular.getValue());
        }

        if (uniforms.uvSize.isPresent(program)) {
            GlFacade.uniform1f(uniforms.uvSize.getLocation(), uvSize);
        }

        // The next free texture slot after every map this binder bound.
        return activeSlot;
    }

    /**
     * Тайлинг и смещение UV для каждой текстуры.
     */
    @Bindable
    public static class UVs {
        /**
         * Tiling vectors start from 1.0f and offsets from the no-argument constructor. Field names
         * serve as the keys for getVector, setVector and the saved Vector2 entries, so renaming a
         * field changes both lookup and the save format.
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

        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);

        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Walks every declared field by reflection. Vector2 values are copied through their own
         * copy, and any other value is assigned to the new holder as is.
         */
        public UVs copy() {
            UVs copyObject = new UVs();
            Field[] fieldList = UVs.class.getDeclaredFields();

            for (int i = 0; i < fieldList.length; i++) {
                Field field = fieldList[i];

                try {
                    Object value = field.get(this);

                    if (value instanceof JAVARuntime.Vector2) {
                        value = ((JAVARuntime.Vector2) value).copy();
                    }

                    field.set(copyObject, value);
                } catch (IllegalAccessException e) {
                    // On an access failure the trace is printed and the loop goes on, so that
                    // field keeps its default in the copy.
                    e.printStackTrace();
                }
            }

            return copyObject;
        }

        /**
         * Returns the engine vector inside the runtime wrapper, not the wrapper itself, so changes
         * made to the result show up in what bind uploads.
         */
        public Vector2 getVector(String name) {
            Field[] fieldList = UVs.class.getDeclaredFields();

            for (int i = 0; i < fieldList.length; i++) {
                Field field = fieldList[i];

                // Matching ignores case, so a name such as ALBEDOTILLING finds albedoTilling.
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        return ((JAVARuntime.Vector2) field.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached when no field name matches, and also when the only match threw an access
            // error.
            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }

        /**
         * Fields with no matching Vector2 entry, or whose entry yields a null vector, keep their
         * current value.
         */
        public void readEntries(List<SerializableShaderEntry> entries) {
            Field[] fieldList = UVs.class.getDeclaredFields();

            for (int i = 0; i < fieldList.length; i++) {
                Field field = fieldList[i];
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", entries);

                if (entry != null) {
                    Vector2 vector = SerializableShaderEntry.getVector2(entry);

                    if (vector != null) {
                        try {
                            // Replaces the field's object with a fresh native vector instead of
                            // writing into the existing one.
                            field.set(this, vector.getNativeVector());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Only non-null vectors are added to result; writeEntries on the binder then keeps result
         * as the full list.
         */
        public void writeEntries(List<SerializableShaderEntry> entries, List<SerializableShaderEntry> result) {
            Field[] fieldList = UVs.class.getDeclaredFields();

            for (int i = 0; i < fieldList.length; i++) {
                Field field = fieldList[i];
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", entries);

                try {
                    JAVARuntime.Vector2 vector = (JAVARuntime.Vector2) field.get(this);

                    if (vector != null) {
                        SerializableShaderEntry.setVector2(entry, vector.instance);
                        result.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same case-insensitive lookup as getVector. A null vector throws on getNativeVector, and
         * the binder's setVector catches that.
         */
        public void setVector(String name, Vector2 vector) {
            Field[] fieldList = UVs.class.getDeclaredFields();

            for (int i = 0; i < fieldList.length; i++) {
                Field field = fieldList[i];

                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        // Swaps in a new object, so a wrapper obtained from this field earlier no
                        // longer reflects later changes.
                        field.set(this, vector.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }
    }

    @Override
    public Vector2 getVector(String name) {
        Vector2 uvVector;

        try {
            // Any failure in the UV lookup, including the not-found exception, falls through to
            // the base binder's vectors.
            uvVector = uv.getVector(name);
        } catch (Exception ignored) {
            return super.getVector(name);
        }

        return uvVector;
    }

    /**
     * UV names are tried first; any exception sends the value to the base binder instead, so an
     * unknown name or a null value never reaches the caller as an error from here.
     */
    @Override
    public void setVector(String name, Vector2 value) {
        try {
            uv.setVector(name, value);
        } catch (Exception err) {
            super.setVector(name, value);
        }
    }

    /**
     * Runs the base preparation first, then recomputes hasEnvironment and pushes every boolean
     * switch this material controls.
     */
    @Override
    public void prepare(RenderShader shader) {
        super.prepare(shader);

        // This check must give the same answer as the environment choice in bind.
        // Otherwise HAS_ENVIRONMENT and the bound texture disagree.
        if (Texture.isRenderable(environment) && isUsable()) {
            hasEnvironment = true;
        } else {
            hasEnvironment = false;

            World world = EngineState.currentWorld;

            if (world != null) {
                LigthSettings s = world.getLightSettings();

                // Both parts are tested together here, while bind checks them in two nested steps
                // with the same outcome.
                if (s.skyboxType == LigthSettings.SkyboxType.Panorama && s.getTexture() != null) {
                    hasEnvironment = true;
                }
            }
        }

        // Only a null test, with neither receiveLight nor isUsable.
        shader.setUniformBool(HAS_ALBEDO, albedo != null);
        // The map flags test only for null, while bind also requires Texture.isRenderable.
        // A set but unrenderable map therefore raises its flag while the default texture is bound.
        shader.setUniformBool(HAS_NORMAL, normal != null && receiveLight && isUsable());
        shader.setUniformBool(HAS_ROUGHNESS, roughness != null && receiveLight && isUsable());
        shader.setUniformBool(HAS_METALLIC, metallic != null && receiveLight && isUsable());
        shader.setUniformBool(HAS_AO, ao != null && isUsable());
        shader.setUniformBool(HAS_ENVIRONMENT, hasEnvironment && isUsable());

        // Tested before the clamp at the end, so a stored 1.5 raises the flag and becomes 1, while
        // -0.2 leaves it off and becomes 0.
        shader.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0);
        shader.setUniformBool(RECEIVE_LIGHT, receiveLight);

        shader.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0 && isUsable());
        shader.setUniformBool(DISCARD_EDGES, discardEdges);

        shader.setUniformBool(USE_WORLD_UV, uvSource == UvSource.World);

        // With no current world, none of the eight world-driven switches below is set in this
        // call.
        World world = EngineState.currentWorld;

        if (world != null) {
            LigthSettings s = world.getLightSettings();

            // Worked mapping: GGX sets only ENABLE_GGX, BRDF only ENABLE_BRDF, BRDF_GGX both, and
            // Simple only ENABLE_DOT_SPECULAR.
            shader.setUniformBool(ENABLE_GGX,
                    s.specularModeV3 == LigthSettings.SpecularMode.GGX
                            || s.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);

            shader.setUniformBool(ENABLE_BRDF,
                    s.specularModeV3 == LigthSettings.SpecularMode.BRDF
                            || s.specularModeV3 == LigthSettings.SpecularMode.BRDF_GGX);

            shader.setUniformBool(ENABLE_DOT_SPECULAR,
                    s.specularModeV3 == LigthSettings.SpecularMode.Simple);

            shader.setUniformBool(ENABLE_TONEMAP,
                    s.tonemapV2 != LigthSettings.TonemapMode.Disabled);

            shader.setUniformBool(ENABLE_UNCHARTED2,
                    s.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);

            shader.setUniformBool(ENABLE_ACES,
                    s.tonemapV2 == LigthSettings.TonemapMode.ACES);

            // Fog needs both the enable setting and a fog colour whose alpha is above zero.
            shader.setUniformBool(ENABLE_FOG,
                    s.enableFog && s.fogColor.getAlphaFloat() > 0);

            shader.setUniformBool(FOG_SQRT,
                    s.fogType == LigthSettings.FogType.LinearSqrt);
        }

        // Stays last so that the ENABLE_ALPHA_CUTOUT test above sees the value as it was loaded or
        // set.
        alphaCutout = MathUtil.clamp(0, alphaCutout, 1);
    }

    /**
     * Metallic and AO maps alone do not count. For example, a material with only albedo and
     * metallic set returns false.
     */
    @Override
    public boolean usesLighting() {
        if (!isUsable()) return false;
        if (!receiveLight) return false;
        if (normal != null) return true;
        if (roughness != null) return true;
        // Only the binder's own environment field counts here; a world Panorama does not make this
        // return true.
        if (environment != null) return true;
        if (height != null) return true;

        return false;
    }

    /**
     * Each entry is looked up by key and type, and a missing entry leaves the field's current
     * value. Values are not range-checked here; alphaCutout is clamped later by prepare.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry discardEdgesEntry = SerializableShaderEntry.find(DISCARD_EDGES, "Boolean", entries);

        if (discardEdgesEntry != null) {
            discardEdges = SerializableShaderEntry.getBoolean(discardEdgesEntry);
        }

        SerializableShaderEntry receiveLightEntry = SerializableShaderEntry.find(RECEIVE_LIGHT, "Boolean", entries);

        if (receiveLightEntry != null) {
            receiveLight = SerializableShaderEntry.getBoolean(receiveLightEntry);
        }

        SerializableShaderEntry alphaCutoutEntry = SerializableShaderEntry.find("alphaCutout", "Float", entries);

        if (alphaCutoutEntry != null) {
            alphaCutout = SerializableShaderEntry.getFloat(alphaCutoutEntry);
        }

        SerializableShaderEntry specularIntensityEntry = SerializableShaderEntry.find("specularIntensity", "Float", entries);

        if (specularIntensityEntry != null) {
            specular.setValue(SerializableShaderEntry.getFloat(specularIntensityEntry));
        }

        // The key color is read only when no diffuse entry exists at all; a diffuse entry whose
        // colour is null just leaves diffuse unchanged.
        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.find("diffuse", "Color", entries);

        if (diffuseEntry != null) {
            ColorINT colorValue = SerializableShaderEntry.getColor(diffuseEntry);

            if (colorValue != null) {
                diffuse = colorValue.getRuntimeColor();
            }
        } else {
            SerializableShaderEntry colorEntry = SerializableShaderEntry.find("color", "Color", entries);

            if (colorEntry != null) {
                ColorINT colorValue = SerializableShaderEntry.getColor(colorEntry);

                if (colorValue != null) {
                    diffuse = colorValue.getRuntimeColor();
                }
            }
        }

        // Likewise texture is tried only when the albedo entry is missing entirely.
        SerializableShaderEntry albedoEntry = SerializableShaderEntry.find("albedo", "Texture", entries);

        if (albedoEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(albedoEntry);

            if (textureValue != null) {
                albedo = textureValue.getRuntimeTexture();
            }
        } else {
            SerializableShaderEntry textureEntry = SerializableShaderEntry.find("texture", "Texture", entries);

            if (textureEntry != null) {
                Texture2 textureValue = SerializableShaderEntry.getTexture(textureEntry);

                if (textureValue != null) {
                    albedo = textureValue.getRuntimeTexture();
                }
            }
        }

        SerializableShaderEntry normalMapEntry = SerializableShaderEntry.find("normalMap", "Texture", entries);

        if (normalMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(normalMapEntry);

            if (textureValue != null) {
                normal = textureValue.getRuntimeTexture();
            }
        }

        SerializableShaderEntry roughnessMapEntry = SerializableShaderEntry.find("roughnessMap", "Texture", entries);

        if (roughnessMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(roughnessMapEntry);

            if (textureValue != null) {
                roughness = textureValue.getRuntimeTexture();
            }
        }

        SerializableShaderEntry aoMapEntry = SerializableShaderEntry.find("aoMap", "Texture", entries);

        if (aoMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(aoMapEntry);

            if (textureValue != null) {
                ao = textureValue.getRuntimeTexture();
            }
        }

        SerializableShaderEntry metallicMapEntry = SerializableShaderEntry.find("metallicMap", "Texture", entries);

        if (metallicMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(metallicMapEntry);

            if (textureValue != null) {
                metallic = textureValue.getRuntimeTexture();
            }
        }

        SerializableShaderEntry environmentMapEntry = SerializableShaderEntry.find("environmentMap", "Texture", entries);

        if (environmentMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(environmentMapEntry);

            if (textureValue != null) {
                environment = textureValue.getRuntimeTexture();
            }
        }

        SerializableShaderEntry heightMapEntry = SerializableShaderEntry.find("heightMap", "Texture", entries);

        if (heightMapEntry != null) {
            Texture2 textureValue = SerializableShaderEntry.getTexture(heightMapEntry);

            if (textureValue != null) {
                height = textureValue.getRuntimeTexture();
            }
        }

        // Zero is accepted and later turns HAS_HEIGHT off.
        SerializableShaderEntry heightIntensityEntry = SerializableShaderEntry.find("heightIntensity", "Float", entries);

        if (heightIntensityEntry != null) {
            heightIntensity = SerializableShaderEntry.getFloat(heightIntensityEntry);
        }

        SerializableShaderEntry uvSourceEntry = SerializableShaderEntry.find("uvSource", "String", entries);

        if (uvSourceEntry != null) {
            // valueOf needs the exact constant name, such as Vertex or World, and throws
            // IllegalArgumentException for any other string.
            uvSource = UvSource.valueOf(SerializableShaderEntry.getString(uvSourceEntry));
        }

        SerializableShaderEntry uvSizeEntry = SerializableShaderEntry.find("uvSize", "Float", entries);

        if (uvSizeEntry != null) {
            uvSize = SerializableShaderEntry.getFloat(uvSizeEntry);
        }

        // UV vectors are read last, from the same entry list, under their field names.
        uv.readEntries(entries);
    }

    /**
     * Each field is found or created in entries under a fixed key, updated, and collected into
     * result in a fixed order. entries is emptied only after every lookup, because findOrCreate
     * searches it.
     */
    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {
        List<SerializableShaderEntry> result = new ArrayList<SerializableShaderEntry>();
        SerializableShaderEntry discardEdgesEntry = SerializableShaderEntry.findOrCreate(DISCARD_EDGES, "Boolean", entries);
        result.add(discardEdgesEntry);
        SerializableShaderEntry.setBoolean(discardEdgesEntry, discardEdges);
        SerializableShaderEntry receiveLightEntry = SerializableShaderEntry.findOrCreate(RECEIVE_LIGHT, "Boolean", entries);
        result.add(receiveLightEntry);
        SerializableShaderEntry.setBoolean(receiveLightEntry, receiveLight);
        SerializableShaderEntry alphaCutoutEntry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
        result.add(alphaCutoutEntry);
        SerializableShaderEntry.setFloat(alphaCutoutEntry, alphaCutout);
        SerializableShaderEntry specularIntensityEntry = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", entries);
        result.add(specularIntensityEntry);
        SerializableShaderEntry.setFloat(specularIntensityEntry, specular.getValue());
        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
        result.add(diffuseEntry);
        // The colour's inner instance is what gets stored, not the runtime Color wrapper.
        SerializableShaderEntry.setColor(diffuseEntry, diffuse.instance);
        SerializableShaderEntry albedoEntry = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
        result.add(albedoEntry);
        SerializableShaderEntry.setTexture(albedoEntry, albedo);
        SerializableShaderEntry normalMapEntry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entries);
        result.add(normalMapEntry);
        SerializableShaderEntry.setTexture(normalMapEntry, normal);
        SerializableShaderEntry roughnessMapEntry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entries);
        result.add(roughnessMapEntry);
        SerializableShaderEntry.setTexture(roughnessMapEntry, roughness);
        SerializableShaderEntry aoMapEntry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entries);
        result.add(aoMapEntry);
        SerializableShaderEntry.setTexture(aoMapEntry, ao);
        SerializableShaderEntry metallicMapEntry = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", entries);
        result.add(metallicMapEntry);
        SerializableShaderEntry.setTexture(metallicMapEntry, metallic);
        SerializableShaderEntry environmentMapEntry = SerializableShaderEntry.findOrCreate("environmentMap", "Texture", entries);
        result.add(environmentMapEntry);
        SerializableShaderEntry.setTexture(environmentMapEntry, environment);
        SerializableShaderEntry heightMapEntry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
        result.add(heightMapEntry);
        SerializableShaderEntry.setTexture(heightMapEntry, height);
        SerializableShaderEntry heightIntensityEntry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
        result.add(heightIntensityEntry);
        SerializableShaderEntry.setFloat(heightIntensityEntry, heightIntensity);
        SerializableShaderEntry uvSourceEntry = SerializableShaderEntry.findOrCreate("uvSource", "String", entries);
        result.add(uvSourceEntry);
        // Saves the enum name, which readEntries parses back with valueOf.
        SerializableShaderEntry.setString(uvSourceEntry, uvSource.toString());
        SerializableShaderEntry uvSizeEntry = SerializableShaderEntry.findOrCreate("uvSize", "Float", entries);
        result.add(uvSizeEntry);
        SerializableShaderEntry.setFloat(uvSizeEntry, uvSize);
        // The UV holder adds its Vector2 entries to the same result list.
        uv.writeEntries(entries, result);
        // Any entry not written above, including the color and texture keys readEntries still
        // accepts, is dropped from the list here.
        entries.clear();
        entries.addAll(result);
    }

    /**
     * Returns true here, so every isUsable test in bind, prepare and usesLighting reduces to its
     * other conditions.
     */
    public boolean isUsable() {
        return true;
    }

}
