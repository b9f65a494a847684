/*
 * Holds the settings of a lit PBR material with a height map and feeds them to a shader program in
 * three ways. bind uploads textures and uniforms, threading a texture-unit counter from the base
 * binder through each sampler the program declares. prepare sets boolean switches on the
 * RenderShader from these fields and from the current world's light settings. readEntries and
 * writeEntries load and save every setting as named, typed SerializableShaderEntry items. The
 * nested UVs class keeps per-map tiling and offset pairs reached by field name through reflection.
 * getVector and setVector try those names first and hand unknown names to the base class.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt;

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

import binding.Bindable;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import exceptions.EntryNotFoundException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import shader.ShaderProgram;

import texture.Texture2;

import math.MathUtil;

@Bindable
public class PBPBRHeightBinder extends ShaderBinder
{
    /**
     * These four keys follow the current world's light settings, not this material, and prepare
     * sets them only when a world is present.
     */
    public static final String enableUncharted2Key = "enableUncharted2";
    public static final String acesKey = "enableACES";
    public static final String fogKey = "enableFog";
    public static final String fogSqrtKey = "fogSQRT";

    /**
     * Each key is a uniform name given to setUniformBool in prepare, where its value is derived
     * from the matching field below.
     */
    public static final String albedoKey = "hasAlbedo";
    public static final String normalKey = "hasNormal";
    public static final String roughnessKey = "hasRoughness";
    public static final String metallicKey = "hasMetallic";
    public static final String aoKey = "hasAO";
    public static final String emissiveKey = "hasEmissive";
    public static final String alphaCutoutKey = "enableAlphaCutout";
    public static final String receiveLightKey = "receiveLight";
    public static final String heightKey = "hasHeight";
    public static final String discardEdgesKey = "discardEdges";
    public static final String worldUvKey = "useWorldUV";

    /**
     * For mode BRDF_GGX both ggxKey and brdfKey are set true, and dotSpecularKey is true only for
     * mode Simple.
     */
    public static final String ggxKey = "enableGGX";
    public static final String brdfKey = "enableBRDF";
    public static final String dotSpecularKey = "enableDotSpecular";

    /**
     * Set true for any tonemap mode other than Disabled, next to the flags for the specific
     * Uncharted2 and ACES curves.
     */
    public static final String tonemapKey = "enableTonemap";

    /**
     * Bound to the albedo sampler only if renderable, otherwise the white default texture. It is
     * saved under "albedo", and loaded from a "texture" entry when no "albedo" entry exists.
     */
    public Texture albedoMap;
    /**
     * Uploaded as four float channels. It is saved under "diffuse", and loaded from a "color"
     * entry when no "diffuse" entry exists.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255,255,255);

    /**
     * Its flag also needs receiveLight to be true, so turning lighting off hides the normal map
     * even when one is set.
     */
    public Texture normalMap;
    public Texture roughnessMap;

    /**
     * Default 0.8 within the range 0 to 1. It is saved under the key "specularIntensity", not
     * under this field's name.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0, 1);

    /**
     * Falls back to the white default texture like albedo, whereas the normal, roughness, emissive
     * and height maps fall back to black.
     */
    public Texture aoMap;
    public Texture heightMap;
    public Texture emissiveMap;


    /**
     * bind divides this by 100 before upload, so the default 1.0 reaches the shader as 0.01. A
     * value of 0 turns the height flag off in prepare.
     */
    @Order(idx = 8)
    public float heightIntensity = 1.0f;

    /**
     * Only passed to the shader as the discardEdges flag, and it has no effect on what bind
     * uploads.
     */
    @Order(idx = 9)
    public boolean discardEdges = false;
    /**
     * When false, prepare turns off the normal and roughness flags and usesLighting returns false.
     */
    public boolean receiveLight = true;
    /**
     * prepare clamps this to 0..1 only after deriving its flag, so the flag sees the raw value.
     * For example, -0.5 gives flag false and is then stored as 0, while 1.5 gives flag true and is
     * stored as 1.
     */
    public float alphaCutout = 0.05f;

    /**
     * World sets the useWorldUV flag. The value is saved by constant name and read back with
     * valueOf.
     */
    @Order(idx = 13)
    public UVSource uvSource = UVSource.Vertex;
    @Order(idx = 14)
    public float uvSize = 1.0F;



    /**
     * The constant names are the stored strings, so renaming a constant makes older saved values
     * fail in valueOf.
     */
    public enum UVSource
    {
        Vertex, World
    }

    /**
     * bind dereferences each field's instance directly, so every field of this object must be
     * non-null by the time bind runs.
     */
    @Order(idx = 99)
    public UVs uv = new UVs();

    public Field[] fields = null;


    // Per-texture UV tiling and offset, read and written by field name through reflection.
    @Bindable
    public static class UVs
    {
        /**
         * Every declared field here must be a JAVARuntime.Vector2 instance field. writeEntries
         * and findByName cast each one. The field names also serve as the saved keys and the
         * uniform lookup names, so renaming a field orphans its saved value.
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
         * Builds a fresh UVs and copies every declared field onto it. Vector2 values are
         * duplicated with copy() so the two objects share no vectors. A field whose access fails
         * is only printed and keeps the new object's default.
         */
        public UVs copy()
        {
            UVs uvs = new UVs();

            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                try
                {
                    Object value = field.get(this);
                    if (value instanceof JAVARuntime.Vector2 v)
                    {
                        value = v.copy();
                    }

                    field.set(uvs, value);
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            return uvs;
        }


        /**
         * Matching ignores case, so "albedotiling" finds albedoTilling. The result is the wrapped
         * engine vector itself, so changes to it change this object. When no field matches it
         * throws, and getVector relies on that to fall back.
         */
        public Vector2 findByName(String name)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                if (!field.getName().equalsIgnoreCase(name)) continue;

                try
                {
                    Object value = field.get(this);
                    return ((JAVARuntime.Vector2) value).instance;
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }


        /**
         * For each field it looks for an entry with the same name and type "Vector2". A missing
         * entry or a null vector leaves the field as it was, so a partial list only overrides what
         * it holds.
         */
        public void readEntries(List<SerializableShaderEntry> entries)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", entries);

                if (entry == null) continue;

                com.evnerio.granny7.Engines.Engine.Vector.Vector2 vector = SerializableShaderEntry.getVector2(entry);

                if(vector != null)
                {
                    try
                    {
                        field.set(this, vector.getNativeVector());
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }


        /**
         * Reuses or creates an entry in current for each field and appends it to result. A null
         * field is skipped and never reaches result, so it is dropped once the outer writeEntries
         * replaces current with result.
         */
        public void writeEntries(List<SerializableShaderEntry> current, List<SerializableShaderEntry> result)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", current);

                try
                {
                    JAVARuntime.Vector2 vector2 = (JAVARuntime.Vector2) field.get(this);

                    if (vector2 == null) continue;

                    SerializableShaderEntry.setVector2(entry, vector2.instance);

                    result.add(entry);

                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }


        }


        /**
         * Replaces the matched field with a new native vector built from value, so it does not
         * keep a reference to value. It throws when no name matches, and setVector then falls back
         * to the base class.
         */
        public void setByName(String name, Vector2 value)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                if (!field.getName().equalsIgnoreCase(name)) continue;

                try
                {
                    field.set(this, value.getNativeVector());
                    return;
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

            throw new EntryNotFoundException("Entry of type Vector2 not found with name " + name);
        }

    }



    /**
     * Calls the base binder first so its textures take the earliest units. Each map present in the
     * program is bound at the unit passed in and advances the counter to whatever
     * Renderer.bindTexture returns. A sampler absent from the program uses no unit at all.
     */
    @Override
    public int bind(Material material, ShaderProgram shader, int unit, ShaderUniforms programUniforms)
    {
        unit = super.bind(material, shader, unit, programUniforms);

        if (programUniforms.albedoMap.isPresent(shader))
        {
            // Only albedo skips the isSupported check, so it stays bound even when a subclass
            // disables the other maps.
            unit = Renderer.bindTexture(unit, Texture.isRenderable(albedoMap) ? this.albedoMap.instance : DefaultTextures.white, programUniforms.albedoMap.getLocation());
        }

        if (programUniforms.normalMap.isPresent(shader))
        {
            // Needs both a renderable texture and isSupported, otherwise the black default texture
            // is bound. The roughness, emissive, AO and height maps below follow the same rule.
            unit = Renderer.bindTexture(unit, Texture.isRenderable(normalMap) && isSupported() ? this.normalMap.instance : DefaultTextures.black, programUniforms.normalMap.getLocation());
        }

        if (programUniforms.roughnessMap.isPresent(shader))
        {
            unit = Renderer.bindTexture(unit, Texture.isRenderable(roughnessMap) && isSupported() ? this.roughnessMap.instance : DefaultTextures.black, programUniforms.roughnessMap.getLocation());
        }

        if (programUniforms.metallicMap.isPresent(shader))
        {
            // There is no metallic map field. This sampler always gets the fallback map texture,
            // which matches the metallic flag that prepare always sets to false.
            unit = Renderer.bindTexture(unit, DefaultTextures.black, programUniforms.metallicMap.getLocation());
        }

        if (programUniforms.emissiveMap.isPresent(shader))
        {
            unit = Renderer.bindTexture(unit, Texture.isRenderable(emissiveMap) && isSupported() ? this.emissiveMap.instance : DefaultTextures.black, programUniforms.emissiveMap.getLocation());
        }

        if (programUniforms.aoMap.isPresent(shader))
        {
            unit = Renderer.bindTexture(unit, Texture.isRenderable(aoMap) && isSupported() ? this.aoMap.instance : DefaultTextures.white, programUniforms.aoMap.getLocation());
        }

        if (programUniforms.heightMap.isPresent(shader))
        {
            unit = Renderer.bindTexture(unit, Texture.isRenderable(heightMap) && isSupported() ? this.heightMap.instance : DefaultTextures.black, programUniforms.heightMap.getLocation());
        }

        if (programUniforms.heightScale.isPresent(shader))
        {
            // Scaled down a hundredfold: for example, a heightIntensity of 25 uploads 0.25.
            GlFacade.uniform1f(programUniforms.heightScale.getLocation(), this.heightIntensity / 100f);
        }

        if (programUniforms.diffuseColor.isPresent(shader))
        {
            GlFacade.uniform4f(programUniforms.diffuseColor.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // Each tiling or offset uniform is uploaded from its UVs field only when the program
        // declares it. The fields are spelled "Tilling" while the uniform handles are spelled
        // "Tiling".
        if (programUniforms.albedoTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.albedoTiling.getLocation(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }

        if (programUniforms.albedoOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.albedoOffset.getLocation(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }

        if (programUniforms.normalTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.normalTiling.getLocation(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }

        if (programUniforms.normalOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.normalOffset.getLocation(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }

        if (programUniforms.roughnessTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.roughnessTiling.getLocation(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }

        if (programUniforms.roughnessOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.roughnessOffset.getLocation(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }

        if (programUniforms.metallicTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.metallicTiling.getLocation(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }

        if (programUniforms.metallicOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.metallicOffset.getLocation(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }

        if (programUniforms.aoTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.aoTiling.getLocation(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }

        if (programUniforms.aoOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.aoOffset.getLocation(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }

        if (programUniforms.emissiveTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.emissiveTiling.getLocation(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }

        if (programUniforms.emissiveOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.emissiveOffset.getLocation(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }

        if (programUniforms.heightTiling.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.heightTiling.getLocation(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }

        if (programUniforms.heightOffset.isPresent(shader))
        {
            GlFacade.uniform2f(programUniforms.heightOffset.getLocation(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        if (programUniforms.alphaCutout.isPresent(shader))
        {
            GlFacade.uniform1f(programUniforms.alphaCutout.getLocation(), alphaCutout);
        }

        // Unlike the others, this handle is a raw location int, so a negative value (OpenGL's -1
        // for an absent uniform) skips the upload.
        if (programUniforms.specularIntensity >= 0)
        {
            GlFacade.uniform1f(programUniforms.specularIntensity, specular.getValue());
        }

        if (programUniforms.uvSize.isPresent(shader))
        {
            GlFacade.uniform1f(programUniforms.uvSize.getLocation(), uvSize);
        }

        // The returned counter lets the caller keep assigning units after this binder's samplers.
        return unit;
    }


    /**
     * The new binder shares the same texture objects but gets its own copies of the diffuse color
     * and UV vectors. specular is transferred through setValue, so the new slider keeps its own
     * range.
     */
    @Override
    public ShaderBinder copy()
    {
        PBPBRHeightBinder binder = new PBPBRHeightBinder();
        binder.albedoMap = this.albedoMap;
        binder.diffuse = diffuse.copy();
        binder.normalMap = this.normalMap;
        binder.roughnessMap = this.roughnessMap;
        binder.aoMap = this.aoMap;
        binder.emissiveMap = this.emissiveMap;
        binder.heightMap = this.heightMap;
        binder.alphaCutout = this.alphaCutout;
        binder.heightIntensity = this.heightIntensity;
        binder.discardEdges = this.discardEdges;
        binder.receiveLight = this.receiveLight;
        binder.specular.setValue(this.specular.getValue());
        binder.uvSource = this.uvSource;
        binder.uvSize = this.uvSize;
        binder.uv = uv.copy();

        return binder;
    }

    /**
     * Tries the UV fields first. findByName throws for any other name, and that exception sends
     * the lookup to the base binder. The null check and the final null cover a matched field whose
     * wrapped vector is null.
     */
    @Override
    public Vector2 getVector(String uniformName)
    {
        try
        {
            Vector2 vector2 = uv.findByName(uniformName);

            if (vector2 != null)
            {
                return vector2;
            }

        } catch (Exception e)
        {
            return super.getVector(uniformName);
        }

        return null;
    }

    /**
     * Runs the base preparation, then the material flags, then the world flags if a world exists.
     * The world flags are skipped in this call when EngineState.currentWorld is null.
     */
    @Override
    public void prepare(RenderShader shader)
    {
        super.prepare(shader);

        // Each flag tests only for a non-null texture, whereas bind checks isRenderable. A
        // map that is set but not renderable therefore turns its flag on while its sampler
        // receives the fallback texture.
        shader.setUniformBool(albedoKey, this.albedoMap != null);
        shader.setUniformBool(normalKey, this.normalMap != null && this.receiveLight && isSupported());
        shader.setUniformBool(roughnessKey, this.roughnessMap != null && this.receiveLight && isSupported());
        shader.setUniformBool(metallicKey, false);
        shader.setUniformBool(aoKey, this.aoMap != null && isSupported());
        shader.setUniformBool(emissiveKey, this.emissiveMap != null && isSupported());
        shader.setUniformBool(alphaCutoutKey, this.alphaCutout > 0);
        shader.setUniformBool(receiveLightKey, this.receiveLight);
        shader.setUniformBool(heightKey, this.heightMap != null && this.heightIntensity != 0 && isSupported());
        shader.setUniformBool(discardEdgesKey, this.discardEdges);
        shader.setUniformBool(worldUvKey, this.uvSource == UVSource.World);

        // A snapshot of the current world. Tonemap, fog and specular flags come only from its
        // light settings.
        World world = EngineState.currentWorld;

        if (world != null)
        {
            LigthSettings lightSettings = world.getLightSettings();

            LigthSettings.SpecularMode mode = lightSettings.specularModeV3;

            // For example, mode GGX gives ggx true and brdf false, and mode BRDF_GGX gives both
            // true.
            shader.setUniformBool(ggxKey, mode == LigthSettings.SpecularMode.GGX || mode == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(brdfKey, mode == LigthSettings.SpecularMode.BRDF || mode == LigthSettings.SpecularMode.BRDF_GGX);
            shader.setUniformBool(dotSpecularKey, lightSettings.specularModeV3 == LigthSettings.SpecularMode.Simple);

            shader.setUniformBool(tonemapKey, lightSettings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(enableUncharted2Key, lightSettings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(acesKey, lightSettings.tonemapV2 == LigthSettings.TonemapMode.ACES);

            // Fog needs both the enable switch and a fog color with alpha above zero, so a fully
            // transparent fog color turns it off.
            shader.setUniformBool(fogKey, lightSettings.enableFog && lightSettings.fogColor.getAlphaFloat() > 0);
            shader.setUniformBool(fogSqrtKey, lightSettings.fogType == LigthSettings.FogType.LinearSqrt);
        }

        // Clamping after the flags were set means this call's alphaCutout flag used the unclamped
        // value. bind uploads the clamped one.
        this.alphaCutout = MathUtil.clamp(0, this.alphaCutout, 1f);
    }

    /**
     * Returns true only when isSupported and receiveLight are both true and at least one of the
     * normal, roughness, emissive or height maps is non-null. An albedo or AO map alone never
     * counts. Maps are tested only for null here, not for being renderable.
     */
    @Override
    public boolean usesLighting()
    {
        if (!isSupported())
        {
            return false;
        }

        if (!this.receiveLight)
        {
            return false;
        }

        if (this.normalMap != null)
        {
            return true;
        }

        if (this.roughnessMap != null)
        {
            return true;
        }

        if (this.emissiveMap != null)
        {
            return true;
        }

        if (this.heightMap != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Each value is matched by both name and type. A missing entry leaves its field unchanged, so
     * loading a partial list keeps current values. alphaCutout is not clamped here; that waits
     * until the next prepare.
     */
    @Override
    public void readEntries(List<SerializableShaderEntry> current)
    {
        SerializableShaderEntry entry = SerializableShaderEntry.find("discardEdges", "Boolean", current);

        if (entry != null)
        {
            this.discardEdges = SerializableShaderEntry.getBoolean(entry);
        }

        entry = SerializableShaderEntry.find("receiveLight", "Boolean", current);

        if (entry != null)
        {
            this.receiveLight = SerializableShaderEntry.getBoolean(entry);
        }

        entry = SerializableShaderEntry.find("alphaCutout", "Float", current);

        if (entry != null)
        {
            this.alphaCutout = SerializableShaderEntry.getFloat(entry);
        }

        // This value is stored under "specularIntensity" rather than the field name, and
        // writeEntries uses the same key.
        entry = SerializableShaderEntry.find("specularIntensity", "Float", current);

        if (entry != null)
        {
            this.specular.setValue(SerializableShaderEntry.getFloat(entry));
        }

        // The "color" entry is consulted only when no "diffuse" entry exists at all. A "diffuse"
        // entry with a null color leaves diffuse unchanged.
        entry = SerializableShaderEntry.find("diffuse", "Color", current);

        if (entry != null)
        {
            ColorINT colorINT = SerializableShaderEntry.getColor(entry);

            if (colorINT != null)
            {
                this.diffuse = colorINT.getRuntimeColor();
            }
        } else
        {
            entry = SerializableShaderEntry.find("color", "Color", current);

            if (entry != null)
            {
                ColorINT colorINT = SerializableShaderEntry.getColor(entry);

                if (colorINT != null)
                {
                    this.diffuse = colorINT.getRuntimeColor();
                }
            }
        }

        // As with the color, "texture" is read only when no "albedo" entry exists.
        entry = SerializableShaderEntry.find("albedo", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.albedoMap = texture.getRuntimeTexture();
            }
        } else
        {
            entry = SerializableShaderEntry.find("texture", "Texture", current);

            if (entry != null)
            {
                Texture2 texture = SerializableShaderEntry.getTexture(entry);

                if (texture != null)
                {
                    this.albedoMap = texture.getRuntimeTexture();
                }
            }
        }

        entry = SerializableShaderEntry.find("normalMap", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.normalMap = texture.getRuntimeTexture();
            }
        }

        entry = SerializableShaderEntry.find("roughnessMap", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.roughnessMap = texture.getRuntimeTexture();
            }
        }

        entry = SerializableShaderEntry.find("aoMap", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.aoMap = texture.getRuntimeTexture();
            }
        }

        entry = SerializableShaderEntry.find("emissiveMap", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.emissiveMap = texture.getRuntimeTexture();
            }
        }

        entry = SerializableShaderEntry.find("heightMap", "Texture", current);

        if (entry != null)
        {
            Texture2 texture = SerializableShaderEntry.getTexture(entry);

            if (texture != null)
            {
                this.heightMap = texture.getRuntimeTexture();
            }
        }

        entry = SerializableShaderEntry.find("heightIntensity", "Float", current);

        if (entry != null)
        {
            this.heightIntensity = SerializableShaderEntry.getFloat(entry);
        }

        entry = SerializableShaderEntry.find("uvSource", "String", current);

        if (entry != null)
        {
            // valueOf throws for a name that is not a UVSource constant. The exception leaves
            // readEntries, so uvSize and the UV pairs below are not read in that call.
            this.uvSource = UVSource.valueOf(SerializableShaderEntry.getString(entry));
        }

        entry = SerializableShaderEntry.find("uvSize", "Float", current);

        if (entry != null)
        {
            this.uvSize = SerializableShaderEntry.getFloat(entry);
        }

        // UV pairs are read last and by their own field names, through the same entry list.
        this.uv.readEntries(current);
    }

    /**
     * Gathers every entry this binder owns into result, reusing existing objects in current
     * through findOrCreate, and then makes current hold exactly result. Any entry in current under
     * a name not written here is therefore removed.
     */
    @Override
    public void writeEntries(List<SerializableShaderEntry> current)
    {
        List<SerializableShaderEntry> result = new ArrayList<>();

        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", current);
        result.add(entry);
        SerializableShaderEntry.setBoolean(entry, discardEdges);

        entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", current);
        result.add(entry);
        SerializableShaderEntry.setBoolean(entry, receiveLight);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", current);
        result.add(entry);
        SerializableShaderEntry.setFloat(entry, alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("specularIntensity", "Float", current);
        result.add(entry);
        SerializableShaderEntry.setFloat(entry, this.specular.getValue());

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", current);
        result.add(entry);
        // The color's inner instance is passed, not the runtime Color wrapper.
        SerializableShaderEntry.setColor(entry, this.diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", current);
        result.add(entry);
        // Written even when albedoMap is null, so every texture key is present in the saved list.
        SerializableShaderEntry.setTexture(entry, this.albedoMap);

        entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", current);
        result.add(entry);
        SerializableShaderEntry.setTexture(entry, this.normalMap);

        entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", current);
        result.add(entry);
        SerializableShaderEntry.setTexture(entry, this.roughnessMap);

        entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", current);
        result.add(entry);
        SerializableShaderEntry.setTexture(entry, this.aoMap);

        entry = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", current);
        result.add(entry);
        SerializableShaderEntry.setTexture(entry, this.emissiveMap);

        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", current);
        result.add(entry);
        SerializableShaderEntry.setTexture(entry, this.heightMap);

        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", current);
        result.add(entry);
        SerializableShaderEntry.setFloat(entry, this.heightIntensity);

        entry = SerializableShaderEntry.findOrCreate("uvSource", "String", current);
        result.add(entry);
        // toString on this enum yields the constant name, which is the form valueOf expects in
        // readEntries.
        SerializableShaderEntry.setString(entry, uvSource.toString());

        entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", current);
        result.add(entry);
        SerializableShaderEntry.setFloat(entry, uvSize);

        // UV entries must be looked up in current before it is cleared, which is why the clear
        // comes after this call.
        this.uv.writeEntries(current, result);

        //Update Dirty list
        current.clear();
        current.addAll(result);

    }

    /**
     * Any exception from setByName, including the not-found case, sends the write to the base
     * binder.
     */
    @Override
    public void setVector(String name, Vector2 value)
    {
        try
        {
            this.uv.setByName(name, value);
        } catch (Exception e)
        {
            super.setVector(name, value);
        }
    }

    /**
     * This method is public and non-final, so a subclass can return false. Doing so removes every
     * map except albedo from binding, from the flags and from usesLighting.
     */
    public boolean isSupported()
    {
        return true;
    }
}
