/*
 * Holds V1 rigid body settings and converts them into a current physics Rigidbody. The mass,
 * gravity flag, freeze settings, friction and both damping values are passed in that positional
 * order, and physicsDirectional is not passed.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderRigidbody implements Serializable {
    public @Deprecated V1LoaderRigidbody() {}

    /**
     * Uses the fully qualified name for the target class, and the argument order must match its
     * constructor.
     */
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody toRigidbody() {
        return new com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody(
                mass,
                useGravity,
                freeze,
                friction,
                linearDamping,
                angularDamping
        );
    }

    /**
     * Defaults are mass 1, friction 0.5, and linear and angular damping 0.1 each.
     */
    @Inspectable public float mass = 1.f, friction = .5f, linearDamping = .1f, angularDamping = .1f;
    @Inspectable public boolean useGravity = true;
    /**
     * A new Freeze is made for each instance, so it is non-null unless replaced or deserialized as
     * null.
     */
    @Inspectable public Freeze freeze = new Freeze();
    /**
     * Serialized and inspectable, but toRigidbody does not read it.
     */
    @Inspectable private V1LoaderRigidbody.PhysicsDirectionalMode physicsDirectional = V1LoaderRigidbody.PhysicsDirectionalMode.ByDirectional;
    public enum PhysicsDirectionalMode {
        PhysicOnly,
        TransformOnly,
        ByDirectional
    }
}
