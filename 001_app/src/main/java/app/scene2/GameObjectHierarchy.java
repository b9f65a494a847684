package app.scene2;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.jme3.math.Vector3f;

/**
 * Moves objects in the object tree. An object leaves its parent (or the running world's root
 * list) before it joins another parent, so it is never driven twice in a frame.
 */
public class GameObjectHierarchy {
    /**
     * Puts the child first among the parent's children.
     */
    public static void addChildFirst(GameObject child, GameObject parent) {
        remove(child);
        parent.children.add(0, child);
        child.link(parent);
    }

    /**
     * Moves the object under the parent, last among its children. With keepGlobal the object keeps
     * its place, rotation and size in the world; without it, its local values stay.
     */
    public static void setParent(GameObject object, GameObject parent, boolean keepGlobal) {
        Vector3 position = object.transform.getGlobalPosition();
        Quaternion rotation = object.transform.getGlobalRotation();
        Vector3 scale = object.transform.getGlobalScale();
        remove(object);
        parent.children.add(object);
        object.link(parent);
        if (keepGlobal) {
            Vector3 parentScale = parent.transform.getGlobalScale();
            object.transform.setScale(new Vector3(scale.getX() / parentScale.getX(), scale.getY() / parentScale.getY(),
                    scale.getZ() / parentScale.getZ()));
            place(object, position, rotation);
        }
    }

    /**
     * Sets the object's local position and rotation so that its global ones are the given ones.
     */
    public static void place(GameObject object, Vector3 position, Quaternion rotation) {
        Transform parent = object.transform.parentTransform();
        if (parent == null) {
            object.transform.setPosition(position);
            object.transform.setRotation(rotation);
            return;
        }
        com.jme3.math.Quaternion inverse = Transform.toJme(parent.getGlobalRotation()).inverse();
        Vector3 p = parent.getGlobalPosition(), s = parent.getGlobalScale();
        Vector3f local = inverse.mult(new Vector3f(position.getX() - p.getX(), position.getY() - p.getY(), position.getZ() - p.getZ()));
        object.transform.setPosition(new Vector3(local.x / s.getX(), local.y / s.getY(), local.z / s.getZ()));
        com.jme3.math.Quaternion q = inverse.mult(Transform.toJme(rotation));
        object.transform.setRotation(new Quaternion(q.getX(), q.getY(), q.getZ(), q.getW()));
    }

    public static void remove(GameObject object) {
        if (object.parent != null) {
            object.parent.children.remove(object);
        } else if (EngineState.currentWorld != null) {
            EngineState.currentWorld.objects.remove(object);
        }
    }
}
