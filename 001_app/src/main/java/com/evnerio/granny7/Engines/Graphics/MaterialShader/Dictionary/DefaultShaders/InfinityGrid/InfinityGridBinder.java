/*
 * Binds an infinite-grid material's tint color and a two-component options vector to shader
 * uniforms, and round-trips both values through a list of serializable entries. The base class
 * binds first and hands back a texture unit, which is returned unchanged because this binder adds
 * no textures. Each uniform is written only when the linked program declares it. On load, a
 * "diffuse" entry is preferred over a "color" entry. On save, the list is rewritten so that it
 * holds exactly the two entries this binder owns.
 */
package com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Vector2;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import app.gl30.GlFacade;

import app.shader3.AttributeLocation;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;

import binding.Bindable;

import math.MathUtil;

import shader.ShaderProgram;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Bindable
public class InfinityGridBinder extends ShaderBinder {
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 1)
    public Vector2 options = new Vector2(1, 100);

    //Uniforms
    public final AttributeLocation diffuseUniform = new AttributeLocation("u_diffuseColor");
    public final AttributeLocation optionsUniform = new AttributeLocation("u_options");

    public Field[] fields = null;

    @Override
    public int bind(Material material, ShaderProgram shader, int textureUnit, ShaderUniforms up) {
        int unit = super.bind(material, shader, textureUnit, up);
        // Presence is checked per uniform, so shader variants without u_diffuseColor or u_options
        // simply receive no upload for that value.
        if (diffuseUniform.isPresent(shader))
            GlFacade.uniform4f(diffuseUniform.getLocation(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        if (optionsUniform.isPresent(shader))
            GlFacade.uniform2f(optionsUniform.getLocation(), MathUtil.max(1f, options.instance.x), options.instance.y);
        return unit;
    }

    @Override
    public ShaderBinder copy() {
        // The color and vector are given to the new binder through their copy methods rather than
        // by reference, so editing the copy's values does not touch this binder's objects.
        InfinityGridBinder b = new InfinityGridBinder();
        b.diffuse = diffuse.copy();
        b.options = options.copy();
        return b;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void readEntries(List<SerializableShaderEntry> list) {
        // The "color" key is only consulted when no "diffuse" entry exists; if an entry is found
        // but decodes to null, diffuse keeps its current value.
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

        // A missing or undecodable options entry leaves the current vector, or the default (1,
        // 100), in place.
        e0 = SerializableShaderEntry.find("options", "Vector2", list);
        if (e0 != null) {
            var v2 = SerializableShaderEntry.getVector2(e0);
            if (v2 != null) {
                options = v2.getNativeVector();
            }
        }
    }

    @Override
    public void writeEntries(List<SerializableShaderEntry> list) {
        // Entries are collected into a separate list first because findOrCreate searches the
        // incoming list, which must stay intact until both lookups are done.
        List<SerializableShaderEntry> retList = new ArrayList<>();

        SerializableShaderEntry e0;

        e0 = SerializableShaderEntry.findOrCreate("diffuse", "Color", list);
        retList.add(e0);
        SerializableShaderEntry.setColor(e0, diffuse.instance);

        e0 = SerializableShaderEntry.findOrCreate("options", "Vector2", list);
        retList.add(e0);
        SerializableShaderEntry.setVector2(e0, options.instance);

        // After the swap the list holds only the diffuse and options entries, so any other entry,
        // including a legacy "color" one, is dropped.
        list.clear();
        list.addAll(retList);
    }
}
