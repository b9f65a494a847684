/*
 * Per-object flags that say which transform channels (position, rotation, scale) an animation
 * drives for the object identified by objectUID; all three flags start false. copy builds a
 * separate instance with a copied Guid and the same flags.
 */
package com.evnerio.granny7.Engines.Engine.Animation;

import app.text.Guid;

import java.io.Serializable;

import inspector.Inspectable;

public class AnimationProperty implements Serializable {

    @Inspectable
    public boolean position;

    @Inspectable
    public boolean rotation;

    @Inspectable
    public boolean scale;

    @Inspectable
    public Guid objectUID;

    public AnimationProperty(Guid uid) {
        this.objectUID = uid;
    }

    public AnimationProperty copy() {
        AnimationProperty p = new AnimationProperty(Guid.copyOf(objectUID));
        p.position = position;
        p.scale = scale;
        p.rotation = rotation;
        return p;
    }
}
