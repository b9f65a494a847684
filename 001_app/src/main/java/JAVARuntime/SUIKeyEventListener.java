package JAVARuntime;

/**
 * Script-side view of the SUIKeyEventListener component: the touch state of its rect.
 */
public class SUIKeyEventListener extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIKeyEventListener instance;

    public SUIKeyEventListener(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIKeyEventListener instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * Touched on this frame.
     */
    public boolean isDown() {
        return instance.isDown();
    }
}
