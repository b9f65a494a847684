/*
 * Wraps the engine prototyping PhysicalButton component for scripts, passing it to Component and
 * keeping the same object in instance.
 */
package JAVARuntime;

/**
 * Script-side view of the PhysicalButton component.
 */
public class PhysicalButton extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton instance;

    public PhysicalButton(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton instance) {
        super(instance);
        this.instance = instance;
    }
}
