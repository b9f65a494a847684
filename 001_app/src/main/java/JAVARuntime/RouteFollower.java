/*
 * Wraps an engine RouteFollower for scripts, passing it to the Component base and keeping it in a
 * typed field.
 */
package JAVARuntime;

/**
 * Script-side view of the RouteFollower component.
 */
public class RouteFollower extends Component {
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Route.RouteFollower instance;

    public RouteFollower(com.evnerio.granny7.Engines.Engine.ComponentsV2.Route.RouteFollower instance) {
        super(instance);
        this.instance = instance;
    }
}
