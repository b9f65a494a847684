package JAVARuntime;

/**
 * Script-side view of the SUIText component: the text it shows.
 */
public class SUIText extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText instance;

    public SUIText(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIText instance) {
        super(instance);
        this.instance = instance;
    }

    public void setText(String text) {
        instance.setText(text);
    }

    /**
     * Shows the number as text.
     */
    public void setText(int value) {
        instance.setText(String.valueOf(value));
    }
}
