/*
 * Wraps the engine's SUIMask for scripts, giving it to the Component base and keeping it typed
 * here.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIMask component.
 */
public class SUIMask extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIMask instance;

    public SUIMask(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIMask instance) {
        super(instance);
        this.instance = instance;
    }
}
