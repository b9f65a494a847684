/*
 * Wraps an engine blink light for scripts, held both as the base engineComponent and as a typed
 * field.
 */
package JAVARuntime;

/**
 * Script-side view of the BlinkLight component.
 */
public class BlinkLight extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.BlinkLight instance;

    public BlinkLight(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.BlinkLight instance) {
        super(instance);
        this.instance = instance;
    }
}
