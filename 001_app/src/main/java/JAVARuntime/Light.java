/*
 * Wraps the engine Light component for scripts; the constructor passes it to Component and stores
 * the same object in instance.
 */
package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of the Light component.
 */
@ClassCategory(cat = {"Lights", "Components"})
public class Light extends Component {
    public @Exported transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light instance;

    @Exported
    public Light(com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light instance) {
        super(instance);
        this.instance = instance;
    }
}
