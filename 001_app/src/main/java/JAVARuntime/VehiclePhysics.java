package JAVARuntime;

/**
 * Script-side view of an object's vehicle physics.
 */
public class VehiclePhysics {
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.VehiclePhysics component;

    public VehiclePhysics(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.VehiclePhysics component) {
        this.component = component;
    }
}
