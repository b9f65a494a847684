/*
 * Wraps the engine prototyping LaserCasting component for scripts, handing it to Component and
 * keeping it typed in instance.
 */
package JAVARuntime;

/**
 * Script-side view of the LaserCasting component.
 */
public class LaserCasting extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.LaserCasting instance;

    public LaserCasting(com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping.LaserCasting instance) {
        super(instance);
        this.instance = instance;
    }
}
