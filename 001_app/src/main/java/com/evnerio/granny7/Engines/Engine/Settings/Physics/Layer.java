package com.evnerio.granny7.Engines.Engine.Settings.Physics;

import app.text.Guid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import layers.Layer2;

/**
 * A collision layer of the world's physics settings: its id and name, the names of the layers
 * it does not collide with, and the layer of the collision matrix it was last built into.
 */
public class Layer implements Serializable {
    public Guid guid = new Guid();
    public String name = "";
    public boolean isDefault;
    public List<String> ignored = new ArrayList<>();
    public transient Layer2 collisionLayer;

    public int getIgnoredCount() {
        return ignored.size();
    }

    public String getIgnored(int index) {
        return ignored.get(index);
    }

    public Layer2 getCollisionLayer() {
        return collisionLayer;
    }

    public void setCollisionLayer(Layer2 collisionLayer) {
        this.collisionLayer = collisionLayer;
    }
}
