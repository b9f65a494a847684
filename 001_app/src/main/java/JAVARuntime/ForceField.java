package JAVARuntime;

/**
 * Script-side view of a ForceField.
 */
public class ForceField extends PhysicsEntity {
    public ForceField(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField instance) {
        super(instance);
    }
}
