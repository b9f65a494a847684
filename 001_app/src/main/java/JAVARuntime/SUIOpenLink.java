/*
 * Wraps the engine's SUIOpenLink for scripts, handing it to the Component base and keeping a typed
 * reference.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIOpenLink component.
 */
public class SUIOpenLink extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIOpenLink instance;

    public SUIOpenLink(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIOpenLink instance) {
        super(instance);
        this.instance = instance;
    }
}
