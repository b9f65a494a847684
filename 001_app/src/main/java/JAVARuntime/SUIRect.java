/*
 * Wraps the engine's SUIRect for scripts, giving it to the Component base and keeping it typed
 * here.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIRect component.
 */
public class SUIRect extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect instance;

    public SUIRect(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect instance) {
        super(instance);
        this.instance = instance;
    }
}
