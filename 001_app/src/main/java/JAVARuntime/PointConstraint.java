/*
 * Wraps an engine PointConstraintComponent for scripts; the constructor hands it to Component and
 * keeps it in instance.
 */
package JAVARuntime;

import app.physics.PointConstraintComponent;

/**
 * Script-side view of the PointConstraint component.
 */
public class PointConstraint extends Component {
    public transient PointConstraintComponent instance;

    public PointConstraint(PointConstraintComponent instance) {
        super(instance);
        this.instance = instance;
    }
}
