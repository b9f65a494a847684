/*
 * Adds or removes a VoxelCollider on the nearest VoxelPhysics component, found on the object
 * itself or one of its ancestors. Both methods recurse through getParent until a physics component
 * is found, then return true. They return false when they reach a dead object or a root that has
 * no physics component.
 */
package app.penetration;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.scene.GameObjectUtils;

public class VoxelColliders {
    // Walks up the parent chain until an object with VoxelPhysics is found
    public static boolean addCollider(GameObject obj, VoxelCollider collider) {
        // A dead object ends the walk with false, even if a living ancestor has physics.
        if(GameObjectUtils.isDead(obj))return false;
        VoxelPhysics physics = (VoxelPhysics) obj.findComponent(Component.ComponentKind.VoxelPhysics);
        if(physics != null){
            physics.addCollider(collider);
            return true;
        }
        else if(obj.getParent() != null)return addCollider(obj.getParent(), collider);
        else return false;
    }
    public static boolean removeCollider(GameObject obj, VoxelCollider collider) {
        if(GameObjectUtils.isDead(obj))return false;
        VoxelPhysics physics = (VoxelPhysics) obj.findComponent(Component.ComponentKind.VoxelPhysics);
        if(physics != null){
            physics.removeCollider(collider);
            return true;
        }
        else if(obj.getParent() != null)return removeCollider(obj.getParent(), collider);
        else return false;
    }
}
