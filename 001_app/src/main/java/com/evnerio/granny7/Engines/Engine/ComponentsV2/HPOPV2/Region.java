/*
 * Groups the chunks of instanced items that share one grid cell, identified by coords, and
 * computes the cell's center from the chunk width of its HPOPV2. New items always go into the last
 * chunk, and a new chunk is appended once that one lacks capacity, so space freed in earlier
 * chunks is not reused. Removal and update are forwarded to every chunk.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

import instancing.RenderHandle;

import strings.StringUtils;

import inspector.Inspectable;

public class Region {

    @Inspectable
    public final List<Chunk> chunkList = new ArrayList<Chunk>();

    @Inspectable
    private Coords coords = new Coords();
    @Inspectable
    private Vector3 regionCenter = new Vector3();

    @Inspectable
    private String tag = StringUtils.randomTag();

    public HPOPV2 hpop;

    public Region() {

    }
    /**
     * hpop is used here only to compute the center; the field is set later by update.
     */
    public Region(int i, int j, int k, HPOPV2 hpop) {
        coords = new Coords(i, j, k);

        updateCenter(hpop);
    }

    public Region(Coords coords, HPOPV2 hpop) {
        this.coords = coords;
        updateCenter(hpop);
    }

    public RenderHandle addItem(Vector3 pos, int elements, int maxElements) {
        Chunk chunk;

        if (chunkList.isEmpty()) {
            chunk = new Chunk();
            chunkList.add(chunk);
        } else {
            chunk = chunkList.get(chunkList.size() - 1);

            if (!chunk.hasCapacity(elements, maxElements)) {
                chunk = new Chunk();
                chunkList.add(chunk);
            }
        }

        // The position is set after coords, through the handle, which also marks the chunk for a
        // rebuild.
        RenderHandle item = chunk.addItem(elements, maxElements);
        item.setCoords(coords);
        item.setPosition(pos);



        return item;
    }

    /**
     * Each axis spans (c-1)*w to c*w and the center is its midpoint; with width 10 and x=3 that is
     * 20 to 30, so x=25.
     */
    public void updateCenter(HPOPV2 hpop){
        float regionWidth = hpop.getChunkWidth();
        float x1 = regionWidth * (coords.getX() - 1);
        float x2 = regionWidth * (coords.getX());
        float y1 = regionWidth * (coords.getY() - 1);
        float y2 = regionWidth * (coords.getY());
        float z1 = regionWidth * (coords.getZ() - 1);
        float z2 = regionWidth * (coords.getZ());

        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        float z = (z1 + z2) / 2;

        if(regionCenter == null)
            regionCenter = new Vector3();
        regionCenter.set(x, y, z);
    }

    public int getChunkCount(){
        return chunkList.size();
    }

    /**
     * Each chunk checks ownership itself, so only the chunk that created the handle removes the
     * item.
     */
    public void removeItem(RenderHandle item) {
        for (int i = 0; i < chunkList.size(); i++)
            chunkList.get(i).removeItem(item);
    }

    public Chunk getChunk(int i) {
        return chunkList.get(i);
    }

    public Coords getCoords() {
        return coords;
    }

    public Vector3 getRegionCenter() {
        return regionCenter;
    }

    public String getTag() {
        return tag;
    }

    public void update(HPOPV2 hpop, STerrain sceneTerrain) {
        this.hpop = hpop;
        for (int i = 0; i < chunkList.size(); i++)
            chunkList.get(i).update(hpop, sceneTerrain);
    }
}
