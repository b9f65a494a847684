/*
 * Provides a hinge joint between two rigid bodies, built as a Bullet HingeConstraint from local
 * pivot points and local axes. A static block registers the class in ComponentRegistry under
 * TYPE_NAME when the class is initialized. The shared constraint settings come from
 * BaseConstraint, and clone copies them into a new instance. A script-facing HingeConstraint
 * wrapper is created on first request and cached in the component field.
 */
package app.physics;

import JAVARuntime.Component;
import JAVARuntime.HingeConstraint;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.PhysicsConstraint.BaseConstraint;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;

public class HingeConstraintComponent extends BaseConstraint implements Serializable{

    public static final String TYPE_NAME = "HingeConstraint";
    public static final Class TYPE_CLASS = HingeConstraintComponent.class;

    static {
        // Runs once, at class initialization, and pairs TYPE_NAME with this class through an
        // anonymous descriptor.
        ComponentRegistry.register(new ComponentDescriptor() {

            @Override
            public Class getComponentClass() {
                return HingeConstraintComponent.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return HingeConstraintComponent.TYPE_NAME;
            }
        });
    }
    /**
     * The cached script wrapper; getRuntimeComponent and setRuntimeComponent both use it.
     */
    public Component component;
    public HingeConstraintComponent() {
        super(TYPE_NAME);
    }

    public HingeConstraintComponent(GameObject gameObject) {
        super(TYPE_NAME, gameObject);
    }

    @Override
    public TypedConstraint createSolverConstraint(Rigidbody rigidBodyA, Rigidbody rigidBodyB, Vector3 nodeALocal, Vector3 nodeBLocal, Vector3 normalALocal, Vector3 normalBLocal) {
        // Pivots and axes are given in each body's local space and converted to Vector3f.
        // normalALocal and normalBLocal become the hinge axis on body A and body B.
        return new com.bulletphysics.dynamics.constraintsolver.HingeConstraint(rigidBodyA.getBody(), rigidBodyB.getBody(), nodeALocal.toVector3f(), nodeBLocal.toVector3f(), normalALocal.toVector3f(), normalBLocal.toVector3f());
    }

    @Override
    public Component getRuntimeComponent() {
        // Created only when nothing is cached, so a wrapper injected through setRuntimeComponent
        // is returned as is. After setRuntimeComponent(null), the next call builds a new one.
        if(component==null){
            component = new HingeConstraint(this);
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
        return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.HingeConstraint;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Uses the no-argument constructor, so the copy is not attached to a GameObject. No
        // runtime wrapper is assigned here either.
        BaseConstraint p = new HingeConstraintComponent();
        p.copySettingsFrom(this);
        return p;
    }

}
