/*
 * Wraps an engine HingeConstraintComponent for scripts; the same object goes to Component and into
 * instance.
 */
package JAVARuntime;

import app.physics.HingeConstraintComponent;

/**
 * Script-side view of the HingeConstraint component.
 */
public class HingeConstraint extends Component {
    /**
     * Transient, so Java serialization skips it.
     */
    public transient HingeConstraintComponent instance;

    public HingeConstraint(HingeConstraintComponent instance) {
        super(instance);
        this.instance = instance;
    }
}
