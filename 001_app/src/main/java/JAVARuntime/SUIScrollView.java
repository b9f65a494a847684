/*
 * Wraps the engine's SUIScrollView for scripts, handing it to the Component base and keeping a
 * typed reference.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIScrollView component.
 */
public class SUIScrollView extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIScrollView instance;

    public SUIScrollView(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIScrollView instance) {
        super(instance);
        this.instance = instance;
    }
}
