package JAVARuntime;

/**
 * Script-side view of the SUIButton component: the touch state of its rect.
 */
public class SUIButton extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIButton instance;

    public SUIButton(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIButton instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * Touched on this frame.
     */
    public boolean isDown() {
        return instance.isDown();
    }

    /**
     * Held.
     */
    public boolean isPressed() {
        return instance.isPressed();
    }
}
