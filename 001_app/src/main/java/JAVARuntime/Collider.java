/*
 * Wraps an engine collider for scripts; Collision casts the runtime components of the colliders it
 * touches to this class.
 */
package JAVARuntime;

/**
 * Script-side view of the Collider component.
 */
public class Collider extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider instance;

    public Collider(com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider instance) {
        super(instance);
        this.instance = instance;
    }
}
