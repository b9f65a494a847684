/*
 * Exposes a route component to script code. The wrapped RouteComponent is registered back to this
 * wrapper and is also returned as the engine component.
 */
package JAVARuntime;

import app.route.RouteComponent;

import annotations.Exported;

@ClassCategory(cat = {"AI", "Components"})
public final class Route extends Component{

    @Exported
    public transient RouteComponent instance;

    public Route(){
        this(new RouteComponent());
    }

    @Exported
    public Route(RouteComponent route){
        super(route);
        this.instance = route;
        route.setRuntimeComponent(this);
    }

    // Passes Route.class to the three-argument base check, so matching is done against this class.
    @Exported
    @Override
    public boolean componentClassMatch(Component used, Component anotherPrevious){
        return super.componentClassMatch(used, anotherPrevious, Route.class);
    }

    // Returns the wrapped RouteComponent that the constructor stored.
    @Exported
    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return instance;
    }
}
