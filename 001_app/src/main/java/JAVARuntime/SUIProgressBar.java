package JAVARuntime;

/**
 * Script-side view of the SUIProgressBar component.
 */
public class SUIProgressBar extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIProgressBar instance;

    public SUIProgressBar(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIProgressBar instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * The direction the bar fills in; converted to the engine's orientation by constant name.
     */
    public enum Mode {
        Horizontal,
        Vertical
    }
}
