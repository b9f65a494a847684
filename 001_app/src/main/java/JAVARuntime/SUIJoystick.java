package JAVARuntime;

/**
 * Script-side view of the SUIJoystick component: the stick's value, -1 to 1 on each axis.
 */
public class SUIJoystick extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIJoystick instance;

    public SUIJoystick(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIJoystick instance) {
        super(instance);
        this.instance = instance;
    }

    public Vector2 getValue() {
        return new Vector2(instance.getInputVector());
    }
}
