/*
 * Serializable named pose whose bone tree starts at rootBone, which stays null until someone
 * assigns it.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import java.io.Serializable;

import inspector.Inspectable;

public class Pose implements Serializable {
    @Inspectable
    public BonePose rootBone = null;
    @Inspectable
    public String name;

    public Pose(String name) {
        this.name = name;
    }
}
