/*
 * Serializable, inspector-editable editor camera state: a position vector, a zoom starting at 7,
 * and pitch and yaw angles starting at 0.
 */
package com.evnerio.granny7.Engines.Engine.World.Settings;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import inspector.Inspectable;

public class EditorCameraSettings implements Serializable {
    @Inspectable
    public Vector3 cameraPos = new Vector3();
    @Inspectable
    public float cameraZoom = 7;
    @Inspectable
    public float cameraPitch = 0;
    @Inspectable
    public float cameraYaw = 0;
}
