/*
 * Wraps the engine's Text3D for scripts, giving it to the Component base and keeping it typed
 * here.
 */
package JAVARuntime;

/**
 * Script-side view of the Text3D component.
 */
public class Text3D extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D instance;

    public Text3D(com.evnerio.granny7.Engines.Engine.ComponentsV2.Text3D.Text3D instance) {
        super(instance);
        this.instance = instance;
    }
}
