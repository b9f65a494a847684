/*
 * Binds only a tint color to the u_diffuseColor uniform for a grid material, and saves and loads
 * that single color through serializable entries. bind lets the base class bind first, then
 * uploads the color only when the program declares the uniform, and returns the base's texture
 * unit unchanged.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import JAVARuntime.Color;
import JAVARuntime.Order;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import app.gl30.GlFacade;

import app.shader3.AttributeLocation;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import binding.Bindable;

import shader.ShaderProgram;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Bindable
public class THFInfinityGridBinder extends ShaderBinder {
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    //Uniforms
    public final AttributeLocation diffuseUniform = new AttributeLocation("u_diffuseColor");

    public Field[] fields = null;

    @Override
    public int bind(Material material, ShaderProgram shader, int textureUnit, ShaderUniforms up) {
        // The unit from the base bind is returned as is because no texture is bound here.
        int unit = super.bind(material, shader, textureUnit, up);
        if (diffuseUniform.isPresent(shader))
            GlFacade.uniform4f(diffuseUniform.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        return unit;
    }

    @Override
    public ShaderBinder copy() {
        THFInfinityGridBinder b = new THFInfinityGridBinder();
        // The color is duplicated through its copy method rather than shared with the source
        // binder.
        b.diffuse = diffuse.copy();
        return b;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> list) {
        // diffuse is replaced only when a "diffuse" entry, or failing that a "color" entry, exists
        // and decodes to a color; in every other case it keeps its current value.
        var e0 = SerializableShaderEntry.find("diffuse", "Color", list);
        if (e0 != null) {
            var color = SerializableShaderEntry.getColor(e0);
            if (color != null) {
                diffuse = color.getRuntimeColor();
            } else return;
        } else {
            e0 = SerializableShaderEntry.find("color", "Color", list);
            if (e0 != null) {
                var color = SerializableShaderEntry.getColor(e0);
                if (color != null) {
                    diffuse = color.getRuntimeColor();
                }
            } else return;
        }
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> list) {
        // The kept entry is gathered before clearing because findOrCreate has to look it up in the
        // original list.
        List<SerializableShaderEntry> retList = new ArrayList<>();

        SerializableShaderEntry e0;

        e0 = SerializableShaderEntry.findOrCreate("diffuse", "Color", list);
        retList.add(e0);
        SerializableShaderEntry.setColor(e0, diffuse.instance);

        // The list ends up holding just the diffuse entry; any other entries it contained are
        // discarded.
        list.clear();
        list.addAll(retList);
    }
}
