/*
 * Holds the parameters of a self-illuminated material and pushes them into a GL shader program as
 * textures and uniforms. It also saves and loads those parameters as named serializable entries.
 * prepare sets boolean shader switches from the parameters and from the current world's tonemap
 * mode, then clamps alphaCutout. bind uploads only the uniforms whose locations the program has,
 * passing the texture unit counter from one texture bind to the next. The nested UVs class reads,
 * writes, copies and looks up its vectors by field name through reflection, and getVector and
 * setVector try it before the superclass.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import binding.Bindable;

import exceptions.EntryNotFoundException;

import app.gl30.GlFacade;

import texture.Texture2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import math.MathUtil;

import app.render.Renderer;

import app.scene2.EngineState;

import shader.ShaderProgram;

import app.shader3.AttributeLocation;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import app.ref.DefaultTextures;

@Bindable
public class SelfIluminBinder extends ShaderBinder {
    @Order(idx = 1) public Texture albedo;
    /**
     * prepare turns the cutout switch on only for values above 0 and then clamps the field to
     * 0..1. A value loaded by readEntries stays unclamped until the next prepare.
     */
    @Order(idx = -1) public float alphaCutout = 0.05f;
    @Order(idx = 0) public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 6) public Texture height;
    /**
     * bind uploads this divided by 100, so the default 1 reaches the shader as 0.01. Zero turns
     * the height switch off in prepare.
     */
    @Order(idx = 7) public float heightIntensity = 1f;
    @Order(idx = 8) public boolean discardEdges = false;
    @Order(idx = 8) public boolean enableFog = false;
    @Order(idx = 10) public UVs uv = new UVs();
    /**
     * Returned by usesLighting, and carried over by copy and the boolean constructor.
     */
    @Hide public boolean active = false;

    /**
     * Each location wraps the uniform name as the shader declares it. bind checks isPresent for
     * every one, so a program that lacks a uniform just skips that upload.
     */
    public final AttributeLocation albedoLocation = new AttributeLocation("albedo");
    public final AttributeLocation heightLocation = new AttributeLocation("heigthMap");
    public final AttributeLocation diffuseLocation = new AttributeLocation("diffuse");
    public final AttributeLocation alphaCutoutLocation = new AttributeLocation("u_alphaCutout");

    public final AttributeLocation albedoTillingLocation = new AttributeLocation("u_albedoTilling");
    public final AttributeLocation albedoOffsetLocation = new AttributeLocation("u_albedoOffset");
    public final AttributeLocation heightTillingLocation = new AttributeLocation("u_heightTilling");
    public final AttributeLocation heightOffsetLocation = new AttributeLocation("u_heightOffset");

    public final AttributeLocation heightIntensityLocation = new AttributeLocation("u_heightIntensity");

    /**
     * Names of the boolean switches that prepare sets on the RenderShader.
     */
    public static final String HAS_ALBEDO = "hasAlbedo";
    public static final String ENABLE_ALPHA_CUTOUT = "enableAlphaCutout";
    public static final String ENABLE_FOG = "enableFog";
    public static final String HAS_HEIGHT = "hasHeight";
    public static final String DISCARD_EDGES = "discardEdges";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";

    public SelfIluminBinder() { }

    public SelfIluminBinder(boolean active) {
        this.active = active;
    }

    @Override
    public int bind(Material mat, ShaderProgram prog, int unitID, ShaderUniforms shaderUniforms) {
        // The superclass binds first and returns the next free texture unit. Each bindTexture
        // below also returns the next unit, so the count keeps growing and is handed back to the
        // caller.
        unitID = super.bind(mat, prog, unitID, shaderUniforms);
        // A null or non-renderable albedo is replaced by the default white texture, and a missing
        // height map below by black, so a sampler the program declares is always given a texture.
        if(this.albedoLocation.isPresent(prog)) unitID = Renderer.bindTexture(unitID, Texture.isRenderable(albedo) ? albedo.instance : DefaultTextures.white, this.albedoLocation.getLocation());
        if(this.heightLocation.isPresent(prog)) unitID = Renderer.bindTexture(unitID, Texture.isRenderable(height) ? height.instance : DefaultTextures.black, this.heightLocation.getLocation());
        // Example: heightIntensity 50 is uploaded as 0.5.
        if(this.heightIntensityLocation.isPresent(prog)) GlFacade.uniform1f(this.heightIntensityLocation.getLocation(), this.heightIntensity / 100f);
        // The colour goes up as four float channels, alpha included.
        if(this.diffuseLocation.isPresent(prog)) GlFacade.uniform4f(this.diffuseLocation.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        if(this.albedoTillingLocation.isPresent(prog)) {
            int l = this.albedoTillingLocation.getLocation();
            Vector2 v = uv.albedoTilling.instance;
            GlFacade.uniform2f(l, v.x, v.y);
        }
        if(this.albedoOffsetLocation.isPresent(prog)) {
            int l = this.albedoOffsetLocation.getLocation();
            Vector2 v = uv.albedoOffset.instance;
            GlFacade.uniform2f(l, v.x, v.y);
        }
        if(this.heightTillingLocation.isPresent(prog)) {
            int l = this.heightTillingLocation.getLocation();
            Vector2 v = uv.heightTilling.instance;
            GlFacade.uniform2f(l, v.x, v.y);
        }
        if(this.heightOffsetLocation.isPresent(prog)) {
            int l = this.heightOffsetLocation.getLocation();
            Vector2 v = uv.heightOffset.instance;
            GlFacade.uniform2f(l, v.x, v.y);
        }
        // This is the value as clamped by the most recent prepare call.
        if(this.alphaCutoutLocation.isPresent(prog)) GlFacade.uniform1f(this.alphaCutoutLocation.getLocation(), alphaCutout);
        return unitID;
    }

    @Override
    public ShaderBinder copy() {
        // Textures are shared by reference, while diffuse and uv are copied. Editing the copy's
        // colour or UVs therefore leaves the original unchanged, but both point to the same
        // texture objects.
        SelfIluminBinder binder = new SelfIluminBinder();
        binder.albedo = albedo;
        binder.height = height;
        binder.alphaCutout = alphaCutout;
        binder.heightIntensity = heightIntensity;
        binder.discardEdges = discardEdges;
        binder.enableFog = enableFog;
        binder.active = active;
        binder.diffuse = diffuse.copy();
        binder.uv = uv.copy();
        return binder;
    }

    @Override
    public Vector2 getVector(String name) {
        Vector2 v;
        try {
            // findByName throws when no UV field matches. The catch takes any exception, not only
            // the not-found one, and answers from the superclass instead.
            v = uv.findByName(name);
        }
        catch (Exception e) {
            return super.getVector(name);
        }
        if(v != null) return v;
        return null;
    }

    @Override
    public boolean usesLighting() {
        return active;
    }

    @Override
    public void prepare(RenderShader rshader) {
        super.prepare(rshader);
        // Only null is tested here, while bind tests isRenderable. A non-null but non-renderable
        // albedo sets hasAlbedo true while bind supplies the white default.
        rshader.setUniformBool(HAS_ALBEDO, albedo != null);
        rshader.setUniformBool(ENABLE_ALPHA_CUTOUT, alphaCutout > 0f);
        // The height switch needs both a texture and a nonzero intensity. A map with intensity 0
        // is treated as no height.
        rshader.setUniformBool(HAS_HEIGHT, height != null && heightIntensity != 0f);
        rshader.setUniformBool(DISCARD_EDGES, discardEdges);
        rshader.setUniformBool(ENABLE_FOG, enableFog);

        // With no current world the three tonemap switches are not set here at all.
        World w = EngineState.currentWorld;
        if(w != null) {
            LigthSettings l = w.getLightSettings();
            // Any mode other than Disabled turns on tonemapping. Only Uncharted2 and ACES also get
            // their own switch, so any other mode turns on ENABLE_TONEMAP alone.
            rshader.setUniformBool(ENABLE_TONEMAP, l.tonemapV2 != LigthSettings.TonemapMode.Disabled);
            rshader.setUniformBool(ENABLE_UNCHARTED2, l.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
            rshader.setUniformBool(ENABLE_ACES, l.tonemapV2 == LigthSettings.TonemapMode.ACES);
        }

        // The clamp runs after the cutout switch is chosen. The order makes no difference to the
        // switch: a negative value gives false either way, and 1.5 gives true and becomes 1.
        this.alphaCutout = MathUtil.clamp(0, alphaCutout, 1f);
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> parameters) {
        SerializableShaderEntry e1, e2;

        // Each entry is matched by name and type. When an entry is missing, the field keeps its
        // current value.
        e1 = SerializableShaderEntry.find("discardEdges", "Boolean", parameters);
        if(e1 != null) discardEdges = SerializableShaderEntry.getBoolean(e1);

        e1 = SerializableShaderEntry.find("alphaCutout", "Float", parameters);
        if(e1 != null) alphaCutout = SerializableShaderEntry.getFloat(e1);

        e1 = SerializableShaderEntry.find("enableFog", "Boolean", parameters);
        if(e1 != null) enableFog = SerializableShaderEntry.getBoolean(e1);

        // A "diffuse" entry takes priority, and "color" is read only when no diffuse entry exists.
        // A diffuse entry whose colour reads as null leaves diffuse unchanged and does not fall
        // back to "color".
        e1 = SerializableShaderEntry.find("diffuse", "Color", parameters);
        if(e1 != null) {
            ColorINT c = SerializableShaderEntry.getColor(e1);
            if(c != null) diffuse = c.getRuntimeColor();
        }
        else {
            e2 = SerializableShaderEntry.find("color", "Color", parameters);
            if(e2 != null) {
                ColorINT c = SerializableShaderEntry.getColor(e2);
                if(c != null) diffuse = c.getRuntimeColor();
            }
        }

        // Same rule as the colour: "texture" is looked at only when there is no "albedo" entry at
        // all.
        e1 = SerializableShaderEntry.find("albedo", "Texture", parameters);
        if(e1 != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(e1);
            if(tex != null) albedo = tex.getRuntimeTexture();
        }
        else {
            e2 = SerializableShaderEntry.find("texture", "Texture", parameters);
            if(e2 != null) {
                Texture2 tex = SerializableShaderEntry.getTexture(e2);
                if(tex != null) albedo = tex.getRuntimeTexture();
            }
        }

        // The height map has only this one entry name.
        e1 = SerializableShaderEntry.find("heightMap", "Texture", parameters);
        if(e1 != null) {
            Texture2 tex = SerializableShaderEntry.getTexture(e1);
            if(tex != null) height = tex.getRuntimeTexture();
        }

        e1 = SerializableShaderEntry.find("heightIntensity", "Float", parameters);
        if(e1 != null) heightIntensity = SerializableShaderEntry.getFloat(e1);

        // UVs reads its own Vector2 entries, one per field name.
        this.uv.readEntries(parameters);
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> parameters) {
        // entries collects just the entries written here. At the end it replaces the whole
        // parameters list, so entries under any other name are dropped, including the "color" and
        // "texture" names that readEntries accepts.
        ArrayList<SerializableShaderEntry> entries = new ArrayList<>();

        SerializableShaderEntry e;
        // findOrCreate searches parameters, so an entry that is already saved is reused rather
        // than duplicated.
        e = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", parameters);
        entries.add(e);
        SerializableShaderEntry.setBoolean(e, discardEdges);

        e = SerializableShaderEntry.findOrCreate("enableFog", "Boolean", parameters);
        entries.add(e);
        SerializableShaderEntry.setBoolean(e, enableFog);

        e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", parameters);
        entries.add(e);
        SerializableShaderEntry.setFloat(e, alphaCutout);

        e = SerializableShaderEntry.findOrCreate("diffuse", "Color", parameters);
        entries.add(e);
        SerializableShaderEntry.setColor(e, this.diffuse.instance);

        e = SerializableShaderEntry.findOrCreate("albedo", "Texture", parameters);
        entries.add(e);
        SerializableShaderEntry.setTexture(e, this.albedo);

        e = SerializableShaderEntry.findOrCreate("heightMap", "Texture", parameters);
        entries.add(e);
        SerializableShaderEntry.setTexture(e, this.height);

        e = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", parameters);
        entries.add(e);
        SerializableShaderEntry.setFloat(e, heightIntensity);

        // UVs appends its entries to the same list. This call must come before the clear, because
        // its findOrCreate calls search parameters.
        this.uv.writeEntries(parameters, entries);

        // The clear and refill come last, after every lookup into parameters is done.
        parameters.clear();
        parameters.addAll(entries);
    }

    @Override
    public void setVector(String name, Vector2 vector) {
        try {
            // setByName throws when no UV field matches the name. The catch also takes any other
            // exception, such as one from a null vector, and hands the call to the superclass.
            this.uv.setByName(name, vector);
        }
        catch (Exception e) {
            super.setVector(name, vector);
        }
    }

    // All fields are accessed reflectively, matched by their names.
    @Bindable
    public static class UVs {
        /**
         * These field names are also the saved entry names and the names accepted by getVector and
         * setVector. Renaming one changes which saved data it loads and which lookups find it.
         */
        @Order(idx = 0) public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 1) public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 3) public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 4) public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        public UVs copy() {
            UVs uvs = new UVs();

            // getDeclaredFields covers every field declared in UVs. All of them are public, so get
            // and set succeed on them.
            Field[] dec = UVs.class.getDeclaredFields();
            for (int i = 0; i < dec.length; i++) {
                Field field = dec[i];
                try {
                    Object value = field.get(this);
                    // Vector2 values are duplicated so the copy shares no vector with the source.
                    // A null field fails the instanceof test and is copied as null.
                    if(value instanceof JAVARuntime.Vector2) value = ((JAVARuntime.Vector2) value).copy();
                    field.set(uvs, value);
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }

            return uvs;
        }

        public void readEntries(List<SerializableShaderEntry> parameters) {
            Field[] dec = UVs.class.getDeclaredFields();
            for (int i = 0; i < dec.length; i++) {
                Field field = dec[i];
                // A field is replaced only when an entry of type Vector2 exists for its name and
                // its value reads as non-null. Otherwise the field keeps what it had.
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", parameters);
                if(entry != null) {
                    Vector2 vec2 = SerializableShaderEntry.getVector2(entry);
                    if(vec2 != null) {
                        try {
                            // The stored vector is the runtime wrapper that getNativeVector
                            // produces from the engine vector.
                            field.set(this, vec2.getNativeVector());
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * A UV field holding null gets no entry in entries, so its saved value is removed by the
         * rebuild in writeEntries.
         */
        public void writeEntries(List<SerializableShaderEntry> parameters, List<SerializableShaderEntry> entries) {
            Field[] dec = UVs.class.getDeclaredFields();
            for (int i = 0; i < dec.length; i++) {
                Field field = dec[i];
                // An entry is found or created for every field, even one that is then skipped
                // because its value is null.
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", parameters);
                try {
                    JAVARuntime.Vector2 vec2 = (JAVARuntime.Vector2) field.get(this);
                    if(vec2 != null) {
                        SerializableShaderEntry.setVector2(entry, vec2.instance);
                        entries.add(entry);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public Vector2 findByName(String name) {
            Field[] dec = UVs.class.getDeclaredFields();
            for (int i = 0; i < dec.length; i++) {
                Field field = dec[i];
                // The match ignores case, so "ALBEDOTILLING" finds albedoTilling.
                if(field.getName().equalsIgnoreCase(name)) {
                    try {
                        JAVARuntime.Vector2 vec2 = (JAVARuntime.Vector2) field.get(this);
                        // If the matched field is null this throws NullPointerException, which
                        // getVector catches and passes to the superclass.
                        return vec2.instance;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // getVector catches this and falls back to the superclass lookup.
            throw new EntryNotFoundException("Entry not found: " + name);
        }

        public void setByName(String name, Vector2 vector) {
            Field[] dec = UVs.class.getDeclaredFields();
            for (int i = 0; i < dec.length; i++) {
                Field field = dec[i];
                if(field.getName().equalsIgnoreCase(name)) {
                    try {
                        // The first field that matches is set and the method returns. A null
                        // vector throws NullPointerException here, which setVector catches and
                        // passes to the superclass.
                        field.set(this, vector.getNativeVector());
                        return;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reached when no field matches; setVector catches this and passes the name to
            // the superclass.
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    public Field[] fields = null;

}
