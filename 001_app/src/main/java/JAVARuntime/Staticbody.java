package JAVARuntime;

/**
 * Script-side view of a Staticbody.
 */
public class Staticbody extends PhysicsEntity {
    public Staticbody(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody instance) {
        super(instance);
    }
}
