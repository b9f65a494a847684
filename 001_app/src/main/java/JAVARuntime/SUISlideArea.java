package JAVARuntime;

/**
 * Script-side view of the SUISlideArea component: the axis its drags are written to.
 */
public class SUISlideArea extends Component {
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUISlideArea instance;

    public SUISlideArea(com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUISlideArea instance) {
        super(instance);
        this.instance = instance;
    }

    /**
     * The axis the drags go to, or null while none is linked.
     */
    public Axis getAxis() {
        com.evnerio.granny7.Engines.Input.VOS.Axis axis = instance.getAxis();
        return axis == null ? null : new Axis(axis);
    }
}
