/*
 * Holds the build settings for one agent: body size, climb and slope limits, grid cell sizes,
 * region and edge limits, tiling limits, a display color and a short ID. Gson writes and reads the
 * object through toJson and fromJson, which route the color through its int copy. Getters expose
 * the values and turn the region sizes into areas on the cell grid.
 */
package com.evnerio.granny7.Engines.Engine.BraneVan;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.Order;
import JAVARuntime.ReadOnly;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

import meta.JsonModel;

import java.io.Serializable;

import assets.AssetLoader;

import core.Node;

import serialization.Persistent;

import strings.StringUtils;

/**
 * Agent settings for branevan building. Save and load through toJson and fromJson, so braneVanColor
 * and its int copy stay in step.
 */
@JsonModel
public class NavAgent extends Node implements Serializable {
    @Order(idx = -10)
    @Persistent
    public String name = "Default Agent";
    @Persistent
    public float agentHeight = 1.0f;
    @Persistent
    public float agentRadius = 0.15f;
    @Persistent
    public float agentMaxClimb = 0.5f;
    @Persistent
    public float agentMaxSlope = 45f;

    @Persistent
    @Order(idx = -7)
    public Color braneVanColor = new Color(116,185,255);

    @Persistent
    public float cellSize = .3f;
    @Persistent
    public float cellHeight = .2f;
    @Persistent
    public int regionMinSize = 8;
    @Persistent
    public int regionMergeSize = 20;
    @Persistent
    public float edgeMaxLen = 12f;
    @Persistent
    public float edgeMaxError = 1.3f;
    @Persistent
    public float detailSampleDist = 6f;
    @Persistent
    public float detailSampleMaxError = 1f;

    @Persistent
    @Order(idx = -9)
    public int tileSize = 32;

    @Persistent
    @Order(idx = -8)
    public int maxTiles = 2000;

    /**
     * Four uppercase characters cut from a new GUID at construction; a loaded agent keeps its
     * saved ID instead, since JSON values replace the field defaults.
     */
    @Persistent
    @Order(idx = 99)
    @ReadOnly
    public String ID = StringUtils.generateGuid().substring(0 , 4).toUpperCase();

    /**
     * Int form of braneVanColor that gets saved. toJson refreshes it and fromJson reads it back
     * into braneVanColor.
     */
    @Persistent
    @Hide
    private ColorINT saveAbleColor = new ColorINT(116,185,255);

    /**
     * Transient, like maxNodes and maxVertsPerPoly, so Java serialization skips it; isDirty
     * reports this value.
     */
    @Hide
    public transient boolean dirty = false;

    //Advanced
    @Hide
    public transient int maxNodes = 32768;

    @Hide
    public transient int maxVertsPerPoly = 6;

    public static NavAgent fromJson(String json){
        try {
            // Gson builds the agent through its no-arg constructor, so field initializers run
            // first and any key in the JSON then overwrites them; a malformed string prints the
            // trace and yields null.
            NavAgent agent = AssetLoader.getGson().fromJson(json, NavAgent.class);
            // the color is restored from its saved int form
            agent.braneVanColor.setInt(agent.saveAbleColor.intColor);
            return agent;
        }catch (JsonSyntaxException ex){
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Region size counts cells along one side, so the area is that count squared times the cell
     * size squared: 8 * 8 * 0.3 * 0.3 = 5.76 with the defaults.
     */
    public float getRegionMinArea(){
        return regionMinSize * regionMinSize * cellSize * cellSize;
    }

    public int getRegionMinSize(){
        return regionMinSize;
    }

    public int getTileSize(){
        return tileSize;
    }

    public boolean isDirty(){
        return dirty;
    }

    public JsonElement toJson(){
        // keep the saved int color in sync before serializing
        saveAbleColor.copyFrom(braneVanColor.instance);
        return AssetLoader.getGson().toJsonTree(this);
    }

    public float getAgentHeight(){
        return agentHeight;
    }

    public float getAgentMaxClimb(){
        return agentMaxClimb;
    }

    public float getAgentMaxSlope(){
        return agentMaxSlope;
    }

    public float getAgentRadius(){
        return agentRadius;
    }

    public float getCellHeight(){
        return cellHeight;
    }

    public float getCellSize(){
        return cellSize;
    }

    public float getDetailSampleDist(){
        return detailSampleDist;
    }

    public float getDetailSampleMaxError(){
        return detailSampleMaxError;
    }

    public float getEdgeMaxError(){
        return edgeMaxError;
    }

    public float getEdgeMaxLen(){
        return edgeMaxLen;
    }

    public String getID(){
        return ID;
    }

    public int getMaxTiles(){
        return maxTiles;
    }

    public String getName(){
        return name;
    }

    public Color getBraneVanColor(){
        return braneVanColor;
    }

    /**
     * Same conversion as getRegionMinArea: 20 * 20 * 0.3 * 0.3 = 36 with the defaults.
     */
    public float getRegionMergeArea(){
        return regionMergeSize * regionMergeSize * cellSize * cellSize;
    }

    public int getRegionMergeSize(){
        return regionMergeSize;
    }

}
