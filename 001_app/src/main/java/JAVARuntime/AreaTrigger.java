package JAVARuntime;

/**
 * Script-side view of a AreaTrigger.
 */
public class AreaTrigger extends PhysicsEntity {
    public AreaTrigger(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.AreaTrigger instance) {
        super(instance);
    }
}
