/*
 * Groups a list of HPO transforms for JSON storage, alongside vertex and model-renderer lists kept
 * only in memory. saveToFile writes it with the shared Gson instance, while exportJson uses its
 * own Gson setup. Both return false only when an OutOfMemoryError is caught; other exceptions
 * reach the caller.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOP.Utils;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;
import java.util.ArrayList;

import inspector.Inspectable;

import fileio.JsonFiles;

@Deprecated
public class HPOPFile implements Serializable {

    @Inspectable
    public ArrayList<HPO> hpos;

    public transient ArrayList<Vertex> vertices;
    public transient ArrayList<ModelRenderer> modelRenderers;

    public HPOPFile() {
    }

    public HPOPFile(ArrayList<HPO> hpos) {
        this.hpos = hpos;
    }

    public static boolean saveToFile(HPOPFile hpopFile, String path, Context context) {
        boolean success = false;
        try {
            String json = JsonFiles.getGson().toJson(hpopFile);
            JsonFiles.writeFile(path, json, context);
            success = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean exportJson(HPOPFile hpopFile, String path, String hpopName, Context context) {
        boolean success = false;
        try {
            // Calling excludeFieldsWithModifiers with no arguments clears Gson's default exclusion
            // of transient and static fields, so the transient vertex and renderer lists are
            // written too; the strategy then drops any field named bakeVertexes in any class.
            String json = new GsonBuilder().excludeFieldsWithModifiers().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    if (field.getName().equals("bakeVertexes"))
                        return true;
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create().toJson(hpopFile);
            JsonFiles.writeFile(path, json, context);
            success = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Calls getVertices first only so that the list exists before adding.
     */
    public void addVertex(Vertex vertex) {
        getVertices();
        vertices.add(vertex);
    }

    public ArrayList<ModelRenderer> getModelRenderers() {
        // Neither list has an initializer, so each getter creates an empty list on first use
        // instead of returning null.
        if(modelRenderers == null) modelRenderers = new ArrayList<>();
        return modelRenderers;
    }

    public ArrayList<Vertex> getVertices() {
        if(vertices == null) vertices = new ArrayList<>();
        return vertices;
    }

    public ArrayList<HPO> getHpos() {
        if(hpos == null) hpos = new ArrayList<>();
        return hpos;
    }

    public void setHpos(ArrayList<HPO> hpos) {
        this.hpos = hpos;
    }
}
