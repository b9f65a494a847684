/*
 * Wraps the engine's SUIDrivingWheel for scripts, handing it to the Component base and keeping a
 * typed reference to it.
 */
package JAVARuntime;

/**
 * Script-side view of the SUIDrivingWheel component.
 */
public class SUIDrivingWheel extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIDrivingWheel instance;

    public SUIDrivingWheel(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIDrivingWheel instance) {
        super(instance);
        this.instance = instance;
    }
}
