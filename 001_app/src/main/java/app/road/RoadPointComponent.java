/*
 * Component that marks a road point on a game object. Its static block registers a descriptor
 * under RoadPoint when the class initializes, the runtime wrapper is created lazily on first
 * request, and point positions are computed into two shared scratch vectors. The two schedule
 * methods only raise flags for later subdivision.
 */
package app.road;

import JAVARuntime.RoadPoint;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import annotations.KeepAnnotation;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

public class RoadPointComponent extends Component {
    public static final String TYPE_NAME = "RoadPoint";
    public static final Class CLASS = RoadPointComponent.class;
    static {
        // Runs once per class initialization, so the type is registered as soon as the class is
        // first initialized.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return RoadPointComponent.CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }
    public boolean subdivideBackwardScheduled = false;
    public boolean subdivideForwardScheduled = false;
    public JAVARuntime.Component runtimeComponent;

    public final Vector3 workPosition = new Vector3();
    public final Vector3 workOffset = new Vector3();

    public RoadPointComponent() {
        super(TYPE_NAME);
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.RoadPoint;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.runtimeComponent = component;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Storing the new wrapper back into the field means later calls return the same RoadPoint
        // instance.
        JAVARuntime.Component component = runtimeComponent;
        if (component == null) {
            component = new RoadPoint(this);
            runtimeComponent = component;
        }
        return component;
    }

    // Point a quarter of the way from this object toward the other; the shared workPosition is returned.
    public Vector3 getPointPosition(GameObject other) {
        // Example: this object at (0,0,0) and other at (8,4,0) give an offset of (8,4,0) scaled to
        // (2,1,0), so (2,1,0) is returned; callers keeping it must copy it before the next call.
        workPosition.set(gameObject.transform.getPosition());
        workOffset.set(other.transform.getPosition());
        workOffset.subtractLocal(workPosition);
        workOffset.scaleInPlace(0.25F);
        workPosition.addLocal(workOffset);
        return workPosition;
    }

    // Same computation as getPointPosition, also returning the shared workPosition.
    public Vector3 getPointPositionCopy(GameObject other) {
        // Requires this component to be attached, since gameObject is read, and other must not be
        // null.
        workPosition.set(gameObject.transform.getPosition());
        workOffset.set(other.transform.getPosition());
        workOffset.subtractLocal(workPosition);
        workOffset.scaleInPlace(0.25F);
        workPosition.addLocal(workOffset);
        return workPosition;
    }
    @Override
    public void onAttach(GameObject object, boolean isRestored) {
        super.onAttach(object, isRestored);
    }

    @Override
    public Component clone() {
        return new RoadPointComponent();
    }

    @KeepAnnotation
    public void scheduleSubdivideBackward() {
        subdivideBackwardScheduled = true;
    }

    @KeepAnnotation
    public void scheduleSubdivideForward() {
        subdivideForwardScheduled = true;
    }
}
