/*
 * Wraps the engine's SUIImage for scripts, giving it to the Component base and keeping it typed
 * here.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIImage component.
 */
public class SUIImage extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIImage instance;

    public SUIImage(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIImage instance) {
        super(instance);
        this.instance = instance;
    }
}
