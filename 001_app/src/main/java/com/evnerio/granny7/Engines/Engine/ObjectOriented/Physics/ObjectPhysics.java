package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

/**
 * The physics an object carries: at most one physics controller (its body) and a vehicle built
 * on a rigid body. The object pushes them every frame before the physics step, and takes the
 * body's pose and contacts (and the wheels' poses) after it.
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
        if (vehicle != null) vehicle.bindGameObject(gameObject);
    }

    /**
     * After the physics step: the object takes the body's pose, and the contacts the step did not
     * see again are dropped.
     */
    public void physicsUpdate(GameObject gameObject) {
        if (controller == null || !controller.isEnabled()) return;
        controller.syncPhysics();
        if (vehicle != null) vehicle.resetWheels();
        controller.updateCollisions();
    }

    public VehiclePhysics vehicle;

    public VehiclePhysics getVehicleComponent() {
        return vehicle;
    }

    /**
     * Replaces the vehicle; the one before leaves the physics world.
     */
    public void setVehicleComponent(VehiclePhysics vehicle) {
        if (this.vehicle == vehicle) return;
        if (this.vehicle != null) this.vehicle.onDisable();
        this.vehicle = vehicle;
    }
}
