/*
 * Pushes a diffuse color and a two-component data vector into a shader program as uniforms when a
 * material is bound, and saves and loads those two values as named, typed serializable entries.
 * bind lets the base binder run first and passes its texture index back unchanged. copy builds a
 * new binder from the two values. readEntries and writeEntries map the values to and from an entry
 * list keyed by name and type string.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Vector2;

import app.gl30.GlFacade;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import binding.Bindable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.shader3.AttributeLocation;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import shader.ShaderProgram;

@Bindable
public class WeightPainterBinder extends ShaderBinder {

    @Order(idx = 0)
    public Color diffuse= new Color(255,255,255);
    @Order(idx = 1)
    public Vector2 data= new Vector2(1,100);

    public final AttributeLocation diffuseColorUniform = new AttributeLocation("u_diffuseColor");
    public final AttributeLocation weightPainterDataUniform = new AttributeLocation("u_weightPainterData");


    public Field[] reflectedFields=null;



    @Override
    public int bind(Material material, ShaderProgram shader, int startTextureIndex, ShaderUniforms shaderUniforms) {
        // The base binder runs first and may use texture slots. The index it returns is passed
        // back as is, because this binder binds no textures of its own.
        startTextureIndex = super.bind(material, shader, startTextureIndex,shaderUniforms);
        // Each uniform is set only when the current shader declares it, so a shader without
        // u_diffuseColor or u_weightPainterData just skips that value.
        if (diffuseColorUniform.isPresent(shader))
            GlFacade.uniform4f(diffuseColorUniform.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        if (weightPainterDataUniform.isPresent(shader))
            GlFacade.uniform2f(weightPainterDataUniform.getLocation(),data.instance.x,data.instance.y);

        return startTextureIndex;
    }

    @Override
    public ShaderBinder copy() {
        WeightPainterBinder dupli=new WeightPainterBinder();

        dupli.diffuse=diffuse.copy();
        dupli.data=data.copy();


        return dupli;
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> entries) {
        // "diffuse" is tried first, and "color" is read only when no diffuse entry exists. If the
        // found entry yields no color, diffuse keeps its current value, which is white
        // (255,255,255) on a new binder.
        SerializableShaderEntry entry=SerializableShaderEntry.find("diffuse","Color", entries);
        if (entry!=null){
            ColorINT c= SerializableShaderEntry.getColor(entry);
            if (c!=null) {
                diffuse = c.getRuntimeColor();
            }
        }
        else {
            entry= SerializableShaderEntry.find("color","Color", entries);
            if (entry!=null){
                ColorINT c= SerializableShaderEntry.getColor(entry);
                if (c!=null) {
                    diffuse = c.getRuntimeColor();
                }
            }
        }

        // A missing data entry, or one that yields no vector, leaves data at its current value,
        // which is (1,100) on a new binder.
        entry=SerializableShaderEntry.find("data","Vector2", entries);
        if (entry!=null){
            com.evnerio.granny7.Engines.Engine.Vector.Vector2 v= SerializableShaderEntry.getVector2(entry);
            if (v!=null) {
                data = v.getNativeVector();
            }
        }

    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> entries) {
        // Both entries are collected before the list is cleared, because findOrCreate searches
        // that same list.
        List<SerializableShaderEntry> toWrite=new ArrayList<>();

        SerializableShaderEntry entry= SerializableShaderEntry.findOrCreate("diffuse","Color",entries);
        toWrite.add(entry);
        SerializableShaderEntry.setColor(entry,diffuse.instance);

        entry= SerializableShaderEntry.findOrCreate("data","Vector2",entries);
        toWrite.add(entry);
        SerializableShaderEntry.setVector2(entry,data.instance);

        // After this the list holds exactly two entries, diffuse then data. Any other entries it
        // held before are removed.
        entries.clear();
        entries.addAll(toWrite);

    }

}
