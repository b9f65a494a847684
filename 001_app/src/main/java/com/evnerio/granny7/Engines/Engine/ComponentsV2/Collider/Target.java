/*
 * Serializable reference pairing an inspector-editable name, set by the constructor, with a
 * GameObject field the constructor leaves null.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import inspector.Inspectable;

import java.io.Serializable;

public class Target implements Serializable {
    public GameObject gameObject;
    @Inspectable
    public String name;

    public Target(String name) {
        this.name = name;
    }
}
