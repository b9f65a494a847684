package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.physics2.PhysicsSimulation;
import app.physics3.CollisionInfo;
import app.physics3.CollisionManager;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;

import core.RenderStats;

/**
 * Base of the physics body an object carries (rigid, static, character, trigger, force field).
 * Its object pushes it every frame with onAttach, before the physics step; after the step
 * syncPhysics copies the body's pose back. Colliders add their shapes to its compound shape and
 * call commit. The contacts the simulation finds are kept in its collision manager.
 */
public abstract class PhysicsController {
    public enum ControllerType {Rigidbody, Staticbody, Characterbody, AreaTrigger, ForceField}

    public transient GameObject gameObject;
    public final transient CollisionManager collisionManager = new CollisionManager();

    /**
     * Every frame while the object has this controller: builds the body on the first call, then
     * pushes the object's settings and pose into it.
     */
    public void onAttach(GameObject gameObject) {
        this.gameObject = gameObject;
    }

    /**
     * The controller was taken off its object: its body leaves the world.
     */
    public void onDetach(GameObject gameObject) {
    }

    /**
     * After the physics step: the object takes the body's pose.
     */
    public void syncPhysics() {
    }

    /**
     * The shapes changed: the body is refreshed in the world on the next onAttach, and its pairs
     * drop their collision algorithms now. JBullet's compound algorithm keeps one algorithm per
     * child the compound had when the pair met: stepped after a child left (the collider of an
     * object destroyed this frame, whose body leaves the world after the next step), it reads past
     * the children, and the throw leaves the other body holding, in place of its compound, the
     * child shape the algorithm had put there.
     */
    public void commit() {
        CollisionObject body = getCollisionObject();
        PhysicsSimulation simulation = RenderStats.simulation;
        if (body != null && body.getBroadphaseHandle() != null && simulation != null) {
            simulation.world.getBroadphase().getOverlappingPairCache().cleanProxyFromPairs(body.getBroadphaseHandle(), simulation.world.getDispatcher());
        }
    }

    /**
     * Takes the controller out of the simulation.
     */
    public void onDisable() {
    }

    /**
     * The controller is removed for good: its body leaves the world.
     */
    public void onRemove() {
    }

    public boolean isRegistered() {
        return isEnabled();
    }

    public abstract boolean isEnabled();

    public abstract String getTypeName();

    public abstract ControllerType getType();

    @Override
    public abstract PhysicsController clone();

    /**
     * The body in the physics world, or null before it is built.
     */
    public CollisionObject getCollisionObject() {
        return null;
    }

    /**
     * The compound shape the colliders fill.
     */
    public CompoundShape getShape() {
        return null;
    }

    public final transient Object lock = new Object();

    /**
     * Held while shapes are added to or removed from the compound shape.
     */
    public Object getLock() {
        return lock;
    }

    public Freeze getFreeze() {
        return null;
    }

    /**
     * The script-side view of this controller.
     */
    public JAVARuntime.PhysicsEntity getPhysicsEntity() {
        return null;
    }

    /**
     * The contact kept with the other object, marking it seen this frame; null when none is kept.
     */
    public CollisionInfo getCollisionInfo(GameObject other) {
        return collisionManager.getCollisionWith(other);
    }

    public void addCollisionInfo(CollisionInfo info) {
        collisionManager.addCollision(info);
    }

    public int getContactCount() {
        return collisionManager.getCollisionCount();
    }

    public CollisionInfo getContact(int index) {
        return collisionManager.getCollision(index);
    }

    /**
     * After the physics step: contacts not seen in it are dropped and the object is told.
     */
    public void updateCollisions() {
        collisionManager.updateCollisions(gameObject);
        collisionManager.dispatchCollisionEvents(gameObject);
    }
}
