/*
 * Provides a ball-and-socket style joint that pins one local point on each of two rigid bodies
 * together, using a Bullet Point2PointConstraint. When the class is initialized, a static block
 * registers it in ComponentRegistry under TYPE_NAME. Settings shared by all constraints live in
 * BaseConstraint, and clone copies them into a fresh instance. A script-facing PointConstraint
 * wrapper is created on first request and cached in the component field.
 */
package app.physics;

import JAVARuntime.Component;
import JAVARuntime.PointConstraint;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.PhysicsConstraint.BaseConstraint;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import com.bulletphysics.dynamics.constraintsolver.Point2PointConstraint;
import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;

public class PointConstraintComponent extends BaseConstraint implements Serializable{

    public static final String TYPE_NAME = "PointConstraint";
    public static final Class TYPE_CLASS = PointConstraintComponent.class;

    static {
        // Runs once, at class initialization, and pairs TYPE_NAME with this class through an
        // anonymous descriptor.
        ComponentRegistry.register(new ComponentDescriptor() {

            @Override
            public Class getComponentClass() {
                return PointConstraintComponent.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return PointConstraintComponent.TYPE_NAME;
            }
        });
    }
    /**
     * The cached script wrapper; getRuntimeComponent and setRuntimeComponent both use it.
     */
    public Component component;
    public PointConstraintComponent() {
        super(TYPE_NAME);
    }

    public PointConstraintComponent(GameObject gameObject) {
        super(TYPE_NAME, gameObject);
    }

    @Override
    public TypedConstraint createSolverConstraint(Rigidbody rigidBodyA, Rigidbody rigidBodyB, Vector3 nodeALocal, Vector3 nodeBLocal, Vector3 normalALocal, Vector3 normalBLocal) {
        // Only the two local pivots are passed. The normal arguments are ignored, so a point joint
        // leaves rotation about the pivot unconstrained.
        return new Point2PointConstraint(rigidBodyA.getBody(), rigidBodyB.getBody(), nodeALocal.toVector3f(), nodeBLocal.toVector3f());
    }

    @Override
    public Component getRuntimeComponent() {
        // Created only when nothing is cached, so a wrapper injected through setRuntimeComponent
        // is returned as is. After setRuntimeComponent(null), the next call builds a new one.
        if(component==null){
            component = new PointConstraint(this);
        }
        return component;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.component = component;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind getKind() {
        return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.PointConstraint;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Uses the no-argument constructor, so the copy is not attached to a GameObject. No
        // runtime wrapper is assigned here either.
        BaseConstraint p = new PointConstraintComponent();
        p.copySettingsFrom(this);
        return p;
    }

}
