/*
 * A component whose route points are the child objects of the object it is attached to. Loading
 * the class registers it with ComponentRegistry under the name Route. The runtime wrapper is
 * created on first request and can be replaced through setRuntimeComponent. Point reads go through
 * one reusable vector per thread, so no new vector is allocated on each call.
 */
package app.route;

import JAVARuntime.Route;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import app.scene2.GameObjectHierarchy;

public class RouteComponent extends Component {
    public static final String TYPE_NAME = "Route";

    public static final Class CLASS = RouteComponent.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    /**
     * Adds two child Point objects at (0,0,0) and (0,0,2) under parent. The returned route is not
     * attached here, and it counts points only from the object it is later attached to.
     */
    public static RouteComponent createDefault(GameObject parent) {
        RouteComponent route = new RouteComponent();

        List<Vector3> points = new ArrayList<>();
        points.add(new Vector3(0, 0, 0));
        points.add(new Vector3(0, 0, 2));

        for (int i = 0; i < points.size(); i++) {
            GameObject child = new GameObject("Point", new Transform());
            GameObjectHierarchy.setParent(child, parent, false);
            child.transform.setPosition(points.get(i));
        }

        return route;
    }

    public JAVARuntime.Component component;

    public RouteComponent() {
        super(TYPE_NAME);
    }

    @Override
    public Component clone() {
        // The copy is a fresh instance, and neither the runtime wrapper nor the owning object
        // carries over.
        return new RouteComponent();
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if(component == null) this.component = new Route(this);
        return component;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.component = component;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Component.ComponentKind getKind() {
        return Component.ComponentKind.Route;
    }

    @Override
    public void onAttach(GameObject gameObject, boolean loading) {
        super.onAttach(gameObject, loading);
        // Both the base attach logic and the overload run, in that order.
        onAttach(gameObject);
    }

    public final void onAttach(final GameObject gam){

    }

    /**
     * One scratch vector per thread lets getPoint avoid allocating a new vector on each call.
     */
    public static final ThreadLocal<Vector3> VECTOR_CACHE = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    // Route points are the children of the owning object.
    public int getPointCount() {
        if (hasGameObject()) return gameObject.getChildCount();
        return 0;
    }

    /**
     * The returned vector is the thread's shared scratch, so the next call on the same thread
     * overwrites it; copy it if you need to keep it. The index is passed straight to getChild.
     */
    public Vector3 getPoint(int index) {
        if (hasGameObject()) {
            Vector3 m = VECTOR_CACHE.get();
            gameObject.getChild(index).getTransform().getPosition(m);
            return m;
        }
        // Returns null when the route is not attached to any object.
        return null;
    }
}
