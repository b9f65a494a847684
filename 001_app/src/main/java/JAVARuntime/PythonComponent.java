package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of a Python script component; call(name, ...) through callFunction runs the
 * script's function.
 */
@ClassCategory(cat = {"Python", "Components"})
public final class PythonComponent extends Component {

    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.PythonComponent.PythonComponent instance;

    @Exported
    public PythonComponent(com.evnerio.granny7.Engines.Engine.ComponentsV2.PythonComponent.PythonComponent instance) {
        super(instance);
        this.instance = instance;
    }
}
