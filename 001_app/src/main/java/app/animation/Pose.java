/*
 * A set of per-object transform states that can be written onto the scene. Bones are kept in a
 * list for ordered application and in a map for lookup by target object. Blending looks up matches
 * through the map and builds its result with putBone.
 */
package app.animation;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import core.Node;

public class Pose extends Node {
    public final List<BoneState> bones = new ArrayList<>();
    /**
     * Holds one bone per object; adding the same object again replaces the map entry, but the list
     * keeps both.
     */
    public final Map<GameObject, BoneState> boneByObject = new HashMap<>();

    public void apply() {
        for (int i = 0; i < bones.size(); i++) {
            BoneState b = bones.get(i);
            Vector3 position = b.position;
            // Each channel is written only when set, so partial poses change only the channels
            // they carry.
            if (position != null) b.object.transform.setPosition(position);
            Quaternion rotation = b.rotation;
            if (rotation != null) b.object.transform.setRotation(rotation);
            Vector3 scale = b.scale;
            if (scale != null) b.object.transform.setScale(scale);
        }
    }

    public List<BoneState> getBones() {
        return bones;
    }

    public Map<GameObject, BoneState> getBoneMap() {
        return boneByObject;
    }

    public BoneState createBone(GameObject object){
        Objects.requireNonNull(object);
        BoneState bone = new BoneState(object);
        boneByObject.put(object,bone);
        bones.add(bone);
        return bone;
    }

    public void putBone(GameObject object, BoneState bone){
        Objects.requireNonNull(object);
        // The bone is retargeted to the given object, overwriting whatever object it held before.
        bone.object = object;
        boneByObject.put(object,bone);
        bones.add(bone);
    }
}
