/*
 * Wraps one engine vehicle AI component for scripts, passing it to Component and keeping its own
 * typed reference.
 */
package JAVARuntime;

/**
 * Script-side view of the VehicleAI component.
 */
public class VehicleAI extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.VehicleAI instance;

    public VehicleAI(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.VehicleAI instance) {
        super(instance);
        this.instance = instance;
    }
}
