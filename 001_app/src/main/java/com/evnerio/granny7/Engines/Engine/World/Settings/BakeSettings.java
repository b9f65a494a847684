/*
 * Serializable holder for one inspector-editable clear color, defaulting to RGB 148, 203, 255.
 */
package com.evnerio.granny7.Engines.Engine.World.Settings;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

import java.io.Serializable;

import inspector.Inspectable;

public class BakeSettings implements Serializable {
    @Inspectable
    public ColorINT clearColor = new ColorINT(148, 203, 255);
}
