package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

/**
 * The physics an object carries: at most one physics controller (its body). The object pushes
 * it every frame before the physics step, and takes the body's pose and contacts after it.
 */
public class ObjectPhysics implements Serializable {
    public PhysicsController controller;

    public PhysicsController getComponent() {
        return controller;
    }

    /**
     * Replaces the controller; the one before is taken off the object and its body removed.
     */
    public void setController(PhysicsController controller) {
        if (this.controller == controller) return;
        PhysicsController old = this.controller;
        this.controller = controller;
        if (old != null && old.gameObject != null) {
            old.onDetach(old.gameObject);
            old.onRemove();
        }
    }

    /**
     * Every frame, before the physics step: the controller builds or updates its body from the
     * object.
     */
    public void update(GameObject gameObject) {
        gameObject.owner = controller != null ? gameObject : null;
        if (controller != null) controller.onAttach(gameObject);
    }

    /**
     * After the physics step: the object takes the body's pose, and the contacts the step did not
     * see again are dropped.
     */
    public void physicsUpdate(GameObject gameObject) {
        if (controller == null || !controller.isEnabled()) return;
        controller.syncPhysics();
        controller.updateCollisions();
    }
}
