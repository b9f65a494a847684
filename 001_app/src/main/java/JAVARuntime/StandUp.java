package JAVARuntime;

import rotation.RotationComponent;

/**
 * Script-side view of the StandUp component, which keeps its object upright and turns it only
 * about the vertical axis.
 */
public class StandUp extends Component {
    public transient RotationComponent instance;

    public StandUp() {
        this(new RotationComponent());
        instance.setRuntimeComponent(this);
    }

    public StandUp(RotationComponent instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * Turns about the vertical axis by the given degrees per second, this frame's share of them.
     */
    public void rotateInSeconds(float degrees) {
        instance.angleY += degrees * Time.deltaTime();
    }
}
