/*
 * Wraps a ControllerComponent for scripts; the same object goes to the Component base and to the
 * field.
 */
package JAVARuntime;

import app.ui.ControllerComponent;

/**
 * Script-side view of the SUIController component.
 */
public class SUIController extends Component {
    public transient ControllerComponent instance;

    public SUIController(ControllerComponent instance) {
        super(instance);
        this.instance = instance;
    }
}
