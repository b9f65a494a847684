/*
 * Wraps an app ConstraintLayoutComponent for scripts, giving it to the Component base and keeping
 * it typed here.
 */
package JAVARuntime;

/**
 * Script-side view of the ConstraintLayoutComponent (SUIConstraintLayout).
 */
public class SUIConstraintLayout extends Component {
    public transient app.ui.ConstraintLayoutComponent instance;

    public SUIConstraintLayout(app.ui.ConstraintLayoutComponent instance) {
        super(instance);
        this.instance = instance;
    }
}
