/*
 * Wraps the engine's SUILinearLayout for scripts, handing the same object to the Component base
 * and to a typed field.
 */
package JAVARuntime;

/**
 * Script-side view of the SUILinearLayout component.
 */
public class SUILinearLayout extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUILinearLayout instance;

    public SUILinearLayout(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUILinearLayout instance) {
        super(instance);
        this.instance = instance;
    }
}
