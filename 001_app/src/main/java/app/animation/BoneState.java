/*
 * Holds one target object's transform values inside a Pose; a null position, rotation or scale
 * leaves that channel untouched when the pose is applied.
 */
package app.animation;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import core.Node;

public class BoneState extends Node {
    public GameObject object = null;
    public Vector3 position;
    public Quaternion rotation;
    public Vector3 scale;

    public BoneState(GameObject object) {
        this.object = object;
    }
}
