/*
 * Wraps an engine vehicle AI wheel component for scripts; the constructor gives it to Component
 * and also stores it here, typed.
 */
package JAVARuntime;

/**
 * Script-side view of the VehicleAIWheel component.
 */
public class VehicleAIWheel extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel instance;

    public VehicleAIWheel(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel instance) {
        super(instance);
        this.instance = instance;
    }
}
