/*
 * Wraps an engine-side physics object for scripts and exposes its physics entity and vehicle
 * physics as getter and setter pairs. Each accessor first calls Thread.requestEngineThread and
 * then reads or writes through the wrapped objectPhysics field. Reads return null when the engine
 * object has no matching component. Writes turn a null argument into clearing the engine-side
 * slot.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;

import annotations.Exported;

@ClassCategory(cat = "Physics")
public final class ObjectPhysics {

    /**
     * The engine object that every accessor delegates to. Only the constructor sets it and nothing
     * here checks it for null.
     */
    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ObjectPhysics objectPhysics;


    @Exported
    public ObjectPhysics(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ObjectPhysics objectPhysics) {
        this.objectPhysics = objectPhysics;
    }

    @HideGetSet
    public <T extends PhysicsEntity> T getPhysicsEntity() {
        Thread.requestEngineThread();
        PhysicsController phcontroller = objectPhysics.getComponent();
        if (phcontroller == null) {
            return null;
        }
        // The cast is unchecked, so the caller's T picks the type; a mismatch fails with
        // ClassCastException where the caller uses the result, not here.
        return (T) phcontroller.getPhysicsEntity();
    }

    @HideGetSet
    public VehiclePhysics getVehiclePhysics() {
        Thread.requestEngineThread();
        // getVehicleComponent is called twice, once to test for null and once to fetch the runtime
        // view from it.
        if (objectPhysics.getVehicleComponent() != null) {
            return objectPhysics.getVehicleComponent().getRuntime();
        }
        return null;
    }

    @HideGetSet
    public void setPhysicsEntity(PhysicsEntity physicsEntity) {
        Thread.requestEngineThread();
        // A null entity is passed on as null instead of reading its instance field, which would
        // throw.
        if (physicsEntity != null) {
            objectPhysics.setController(physicsEntity.instance);
        } else {
            objectPhysics.setController(null);
        }
    }

    @HideGetSet
    @MethodArgs(args = "vehiclePhysics")
    public void setVehiclePhysics(VehiclePhysics vehiclePhysics) {
        Thread.requestEngineThread();
        if (vehiclePhysics != null) {
            objectPhysics.setVehicleComponent(vehiclePhysics.component);
        } else {
            objectPhysics.setVehicleComponent(null);
        }
    }
}
