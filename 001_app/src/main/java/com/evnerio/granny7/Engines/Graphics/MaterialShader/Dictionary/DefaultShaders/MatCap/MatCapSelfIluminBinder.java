/*
 * Binds a MatCap material's tint, normal map, environment texture and normal tiling and offset to
 * shader uniforms, and sets boolean shader flags from the normal map and from the current world's
 * light settings. bind threads the texture unit through each texture bind and returns the final
 * value, uploading each value only when the program declares its uniform. The UVs vectors are
 * found reflectively by field name, both for getVector and setVector and for the serialized entry
 * names. Renaming a UVs field therefore changes its lookup key and its stored key. readEntries and
 * writeEntries follow the same pattern as the other binders: load by name with fallbacks, then
 * rewrite the list to only the entries written.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.MatCap;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import shader.ShaderProgram;

import exceptions.EntryNotFoundException;

/**
 * MatCap material with a tint, optional normal and environment textures, and normal-map tiling and
 * offset. Flags derived from the current world's light settings are set in prepare.
 */
@Bindable
public class MatCapSelfIluminBinder extends ShaderBinder {
    /**
     * These are uniform names passed to setUniformBool in prepare; they must match the boolean
     * uniforms declared in the shader source.
     */
    public static final String HAS_NORMAL = "hasNormal";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";
    public static final String ENABLE_FOG = "enableFog";
    public static final String FOG_SQRT = "fogSQRT";

    /**
     * Both textures may be null; bind then substitutes DefaultTextures.fallback, as it also does
     * when a texture is not renderable.
     */
    public Texture normalMap;
    public Texture environment;
    public Color diffuse = new Color(255, 255, 255);
    public UVs uvs = new UVs();

    public Field[] fields = null;

    @Override
    public int bind(Material material, ShaderProgram shader, int textureUnit, ShaderUniforms up) {
        int unit = super.bind(material, shader, textureUnit, up);
        // The unit returned by each Renderer.bindTexture call feeds the next one and is finally
        // returned, so the order of the texture binds decides which unit each texture receives.
        if (up.normalMap.isPresent(shader))
            unit = Renderer.bindTexture(unit, ((Texture.isRenderable(normalMap) && isNormalMapEnabled()) ? normalMap.instance : DefaultTextures.fallback), up.normalMap.getLocation());
        if (up.diffuseColor.isPresent(shader))
            GlFacade.uniform4f(up.diffuseColor.getLocation(),
                    diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        if (up.normalTiling.isPresent(shader)) {
            // Tiling and offset are read from the inner runtime vectors at bind time, so changes
            // made through setVector show up on the next bind.
            GlFacade.uniform2f(up.normalTiling.getLocation(), uvs.normalTilling.instance.x, uvs.normalTilling.instance.y);
        }
        if (up.normalOffset.isPresent(shader)) {
            GlFacade.uniform2f(up.normalOffset.getLocation(), uvs.normalOffset.instance.x, uvs.normalOffset.instance.y);
        }
        if (up.environmentMap.isPresent(shader)) {
            // The environment texture uses the same renderable-and-enabled test as the normal map,
            // so it also falls back when isNormalMapEnabled returns false.
            unit = Renderer.bindTexture(unit, ((Texture.isRenderable(environment) && isNormalMapEnabled()) ? environment.instance : DefaultTextures.fallback), up.environmentMap.getLocation());
        }
        return unit;
    }

    @Override
    public ShaderBinder copy() {
        MatCapSelfIluminBinder b = new MatCapSelfIluminBinder();
        b.diffuse = diffuse.copy();
        // Texture references are shared between the original and the copy, while the color and
        // both UV vectors are duplicated.
        b.normalMap = normalMap;
        b.environment = environment;
        b.uvs = uvs.copy2();

        return b;
    }

    @Override
    public Vector2 getVector(String uvMod) {
        Vector2 uv;
        // Lookup is case-insensitive, so "NormalOffset" resolves to normalOffset; any exception
        // thrown here, such as EntryNotFoundException for an unknown name, sends the call to the
        // base class instead.
        try {
            uv = uvs.findByName(uvMod);
        }catch (Exception ignored){
            return super.getVector(uvMod);
        }
        return uv;
    }

    /**
     * This single switch controls the normal map in bind, prepare and usesLighting.
     * Overriding it to return false disables all three.
     */
    public boolean isNormalMapEnabled(){
        return true;
    }

    @Override
    public void prepare(RenderShader shader) {
        super.prepare(shader);
        // This flag tests only that a normal map is assigned, not that it is renderable, so it can
        // be true while bind has substituted the fallback texture.
        shader.setUniformBool(HAS_NORMAL, (normalMap != null) && isNormalMapEnabled());

        // With no current world, the light-dependent flags are not set during this call.
        World world = EngineState.currentWorld;
        if (world != null) {
            LigthSettings l = world.getLightSettings();
            // The tonemap flag is true for every mode except Disabled, and at most one of the
            // Uncharted2 and ACES flags can be true.
            shader.setUniformBool(ENABLE_TONEMAP, l.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            shader.setUniformBool(ENABLE_UNCHARTED2, l.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            shader.setUniformBool(ENABLE_ACES, l.tonemapV2 == LigthSettings.TonemapMode.ACES);
            // Fog is enabled only when both conditions hold; for example, enableFog set with a fog
            // color alpha of 0 still yields false.
            shader.setUniformBool(ENABLE_FOG, l.enableFog && l.fogColor.getAlphaFloat() > 0);
            shader.setUniformBool(FOG_SQRT, l.fogType == LigthSettings.FogType.LinearSqrt);
        }
    }

    @Override
    public boolean usesLighting() {
        if (!isNormalMapEnabled())return false;
        return normalMap != null;
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> list) {
        // The "color" key is read only when "diffuse" is absent, and an entry that decodes to null
        // leaves diffuse unchanged.
        var e0 = SerializableShaderEntry.find("diffuse", "Color", list);
        if (e0 != null) {
            var color = SerializableShaderEntry.getColor(e0);
            if (color != null) {
                diffuse = color.getRuntimeColor();
            }
        } else {
            e0 = SerializableShaderEntry.find("color", "Color", list);
            if (e0 != null) {
                var color = SerializableShaderEntry.getColor(e0);
                if (color != null) {
                    diffuse = color.getRuntimeColor();
                }
            }
        }

        // Each texture is replaced only when its entry exists and decodes, so reading an empty
        // list leaves every field as it was.
        e0 = SerializableShaderEntry.find("normalMap", "Texture", list);
        if (e0 != null) {
            var tex = SerializableShaderEntry.getTexture(e0);
            if (tex != null) {
                normalMap = tex.getRuntimeTexture();
            }
        }

        e0 = SerializableShaderEntry.find("environment", "Texture", list);
        if (e0 != null) {
            var tex = SerializableShaderEntry.getTexture(e0);
            if (tex != null) {
                environment = tex.getRuntimeTexture();
            }
        }

        // The UV vectors are looked up under their field names with type "Vector2".
        uvs.loadFrom(list);
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> list) {
        // Entries are collected separately because findOrCreate, both here and inside saveTo,
        // searches the original list before it is cleared.
        List<SerializableShaderEntry> retList = new ArrayList<>();

        SerializableShaderEntry e0;

        e0 = SerializableShaderEntry.findOrCreate("diffuse", "Color", list);
        retList.add(e0);
        SerializableShaderEntry.setColor(e0, diffuse.instance);

        // The texture entries are added whether or not the field is null; setTexture decides what
        // is stored in that case.
        e0 = SerializableShaderEntry.findOrCreate("normalMap", "Texture", list);
        retList.add(e0);
        SerializableShaderEntry.setTexture(e0, normalMap);

        e0 = SerializableShaderEntry.findOrCreate("environment", "Texture", list);
        retList.add(e0);
        SerializableShaderEntry.setTexture(e0, environment);

        uvs.saveTo(list, retList);

        // Only the entries gathered in retList survive, so stale or legacy entries are removed
        // from the list.
        list.clear();
        list.addAll(retList);
    }

    @Override
    public void setVector(String uvMod, Vector2 value) {
        // Names that match no UVs field, or any other exception during the set, are passed to the
        // base class's setVector.
        try {
            uvs.setByName(uvMod, value);
        }catch (Exception ignored){
            super.setVector(uvMod, value);
        }
    }

    // UV fields are accessed reflectively by their declared names
    @Bindable
    public static class UVs {
        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1.0F);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();

        /**
         * Every field declared in UVs is copied; Vector2 values are duplicated through copy, and
         * any other field type would be shared by reference.
         */
        public UVs copy2(){
            UVs ret = new UVs();
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                try {
                    Object value = f.get(this);
                    if(value instanceof JAVARuntime.Vector2) value = ((JAVARuntime.Vector2) value).copy();
                    f.set(ret, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        public Vector2 findByName(String name){
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                // The first field whose name matches, ignoring case, is returned; if reading it
                // throws IllegalAccessException, the loop continues and can end in the exception
                // below.
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        return ((JAVARuntime.Vector2) f.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // getVector and setVector catch this and fall back to the base class.
            throw new EntryNotFoundException("Entry of type " + Vector2.class.getSimpleName() + " not found with name " + name);
        }

        public void setByName(String name, Vector2 value){
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        // The field stores the vector produced by getNativeVector rather than the
                        // argument itself.
                        f.set(this, value.getNativeVector());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry of type " + Vector2.class.getSimpleName() + " not found with name " + name);
        }

        public void loadFrom(List<SerializableShaderEntry> list) {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                // Serialized entry names equal the field names exactly, such as "normalTilling",
                // so the spelling of the fields is part of the stored format.
                SerializableShaderEntry e = SerializableShaderEntry.find(f.getName(), "Vector2", list);
                if (e != null) {
                    Vector2 v = SerializableShaderEntry.getVector2(e);
                    if (v != null) {
                        try {
                            f.set(this, v.getNativeVector());
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        public void saveTo(List<SerializableShaderEntry> list, List<SerializableShaderEntry> retList) {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                // findOrCreate runs for every field, but an entry is added to retList only when
                // its vector is non-null, so entries for null fields are dropped when the caller
                // clears the list.
                SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", list);
                try {
                    JAVARuntime.Vector2 v = (JAVARuntime.Vector2) f.get(this);
                    if(v != null){
                        SerializableShaderEntry.setVector2(e, v.instance);
                        retList.add(e);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public enum UVSpace{
        Vertex,
        World
    }
}
