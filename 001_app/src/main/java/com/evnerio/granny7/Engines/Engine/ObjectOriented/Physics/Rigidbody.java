/*
 * Drives a rigid body in the JBullet world for its object. ObjectPhysics calls onAttach every
 * frame before the step: the first call builds the body through createBody, a call after commit
 * reinserts it, and each call ends in updatePhysicsProperties. That method pushes mass, damping,
 * gravity, the stored velocities and the object's pose. After the step, syncPhysics copies the
 * pose and velocities back into the object and the stored fields, and clears the summed force.
 * Scripts therefore steer the body through the stored velocities and addForce, between one sync
 * and the next push.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.physics2.BodyExtras;
import app.physics2.PhysicsSimulation;
import app.scene2.EngineState;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import core.RenderStats;
import inspector.Inspectable;
import math.MathUtil;

/**
 * A body moved by the simulation: mass, friction, damping, gravity (the world's, scaled per axis)
 * and frozen axes. Every frame the object's pose and the stored velocities go into the body;
 * after the step the object and the stored velocities take the body's. A STATIC transform gets
 * mass 0 and never moves.
 */
public class Rigidbody extends PhysicsController implements Serializable {
    @Inspectable
    public float mass = 1.0f;
    @Inspectable
    public boolean useGravity = true;
    /**
     * Only its position flags PX, PY and PZ are read here, to zero gravity on those axes.
     */
    @Inspectable
    public Freeze freeze = new Freeze();
    @Inspectable
    public float friction = 0.5f;
    @Inspectable
    public float linearDamping = 0.1f;
    @Inspectable
    public float angularDamping = 0.1f;
    /**
     * Scales each axis of the world's gravity separately; (1,1,1) leaves it unchanged.
     */
    @Inspectable
    public Vector3 gravityMultiplier = new Vector3(1.0f);
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Not transient, so they are saved with the object. They carry the velocity between frames:
     * pushed into the body before the step and read back after it.
     */
    public Vector3 linearVelocity = new Vector3();
    public Vector3 angularVelocity = new Vector3();
    /**
     * Summed by addForce and cleared by syncPhysics, so it covers one physics step.
     */
    public final transient Vector3f force = new Vector3f();

    /**
     * Starts empty; colliders fill it and call commit.
     */
    public transient CompoundShape shape = new CompoundShape();
    public transient RigidBody rigidBody;
    public transient boolean enabled;
    public transient boolean needsUpdate;
    public transient JAVARuntime.Rigidbody runtimeBody;
    /**
     * Scratch values reused on every call; their contents mean nothing between calls.
     */
    public final transient Vector3f localInertia = new Vector3f();
    public final transient Quat4f tempRotation = new Quat4f();
    public final transient Vector3f tempVector = new Vector3f();

    public Rigidbody() {
    }

    public Rigidbody(float mass) {
        this.mass = mass;
    }

    public Rigidbody(float mass, boolean useGravity, Freeze freeze, float friction, float linearDamping, float angularDamping) {
        this.mass = mass;
        this.useGravity = useGravity;
        // The given freeze is stored as the same reference, not copied.
        this.freeze = freeze;
        this.friction = friction;
        this.linearDamping = linearDamping;
        this.angularDamping = angularDamping;
    }

    public boolean isStatic() {
        // Reads gameObject, so it only works once onAttach has run.
        return gameObject.transform.getTransformType() == com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.TransformType.STATIC;
    }

    /**
     * A non-positive mass counts as 1; a STATIC transform has mass 0.
     */
    public float getBodyMass() {
        if (isStatic()) return 0;
        // Mass -2 gives 1 and mass 3 gives 3. With a STATIC transform both give 0, which JBullet
        // treats as an immovable body.
        return mass > 0 ? mass : 1;
    }

    @Override
    public void onAttach(GameObject object) {
        super.onAttach(object);
        if (!enabled) {
            createBody();
            enabled = true;
        } else if (needsUpdate) {
            // The shapes changed: the body goes out of the world and back in with the new bounds.
            needsUpdate = false;
            shape.recalculateLocalAabb();
            RenderStats.simulation.world.removeRigidBody(rigidBody);
            RenderStats.simulation.world.addRigidBody(rigidBody);
        }
        // Counted on every call, not once per body.
        RenderStats.physicsBodyCount++;
        RenderStats.physicsShapeCount += shape.getNumChildShapes();
        updatePhysicsProperties();
    }

    public final void createBody() {
        Transform t = new Transform();
        t.setIdentity();
        t.origin.set(gameObject.transform.getPosition().toVector3f());
        // Unlike a character body, this body takes the object's rotation as well as its position.
        t.setRotation(gameObject.transform.getRotation().toQuat4f(tempRotation));
        float bodyMass = getBodyMass();
        localInertia.set(0, 0, 0);
        // Inertia stays zero for mass 0 or an empty compound; it is calculated only when there is
        // mass and at least one shape.
        if (bodyMass > 0 && shape.getNumChildShapes() > 0) shape.calculateLocalInertia(bodyMass, localInertia);
        rigidBody = new RigidBody(bodyMass, new DefaultMotionState(t), shape, localInertia);
        rigidBody.setUserPointer(this);
        rigidBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        BodyExtras.setLayer(rigidBody, layerReference.getLayerColor());
        PhysicsSimulation simulation = RenderStats.simulation;
        simulation.world.addRigidBody(rigidBody);
        simulation.addController(this);
    }

    /**
     * Pushes the settings, the gravity, the stored velocities and the object's pose into the body.
     * The pending force goes in before every sub-step of the next physics step (PhysicsSimulation).
     */
    public void updatePhysicsProperties() {
        // Friction and damping pass through MathUtil.clamp with the bounds 0 and 1 before reaching
        // the body.
        rigidBody.setFriction(MathUtil.clamp(0, friction, 1));
        rigidBody.setDamping(MathUtil.clamp(0, linearDamping, 1), MathUtil.clamp(0, angularDamping, 1));
        rigidBody.setCollisionShape(shape);
        float bodyMass = getBodyMass();
        localInertia.set(0, 0, 0);
        if (bodyMass > 0 && shape.getNumChildShapes() > 0) shape.calculateLocalInertia(bodyMass, localInertia);
        // Mass and inertia are recomputed on every push, so a new mass, a changed transform type
        // or changed shapes take effect on the next frame. updateInertiaTensor then refreshes the
        // world inertia for the current rotation.
        rigidBody.setMassProps(bodyMass, localInertia);
        rigidBody.updateInertiaTensor();
        BodyExtras.setLayer(rigidBody, layerReference.getLayerColor());

        Vector3f gravity = new Vector3f();
        // With useGravity off or no current world, the gravity stays zero. World gravity (0, -9.8,
        // 0) with multiplier (1, 0.5, 1) gives (0, -4.9, 0), and freeze.PY turns the y part into
        // zero.
        if (useGravity && EngineState.currentWorld != null) {
            Vector3 g = EngineState.currentWorld.getPhysicsSettings().getGravity();
            // Each axis is scaled by the multiplier and zeroed when its position is frozen.
            gravity.x = freeze.PX ? 0 : g.getX() * gravityMultiplier.getX();
            gravity.y = freeze.PY ? 0 : g.getY() * gravityMultiplier.getY();
            gravity.z = freeze.PZ ? 0 : g.getZ() * gravityMultiplier.getZ();
        }
        rigidBody.setGravity(gravity);

        // A STATIC body keeps zero stored velocities, so anything scripts set there is dropped.
        if (isStatic()) {
            linearVelocity.set(0, 0, 0);
            angularVelocity.set(0, 0, 0);
        }
        // The stored velocities overwrite whatever the body carries. This is why a velocity set
        // between sync and push takes effect.
        tempVector.set(linearVelocity.getX(), linearVelocity.getY(), linearVelocity.getZ());
        rigidBody.setLinearVelocity(tempVector);
        tempVector.set(angularVelocity.getX(), angularVelocity.getY(), angularVelocity.getZ());
        rigidBody.setAngularVelocity(tempVector);

        Transform t = new Transform();
        rigidBody.getWorldTransform(t);
        // The object's pose overrides the body's, so moving the object from a script moves the
        // body directly. The motion state gets the same pose so the step starts from it.
        t.origin.set(gameObject.transform.getPosition().toVector3f());
        t.setRotation(gameObject.transform.getRotation().toQuat4f(tempRotation));
        rigidBody.setWorldTransform(t);
        rigidBody.getMotionState().setWorldTransform(t);
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        if (rigidBody == null) return;
        Transform t = new Transform();
        rigidBody.getWorldTransform(t);
        // Position, rotation and both velocities come back from the body after the step.
        gameObject.transform.setPosition(t.origin);
        gameObject.transform.setRotation(t.getRotation(tempRotation));
        rigidBody.getLinearVelocity(tempVector);
        linearVelocity.set(tempVector);
        rigidBody.getAngularVelocity(tempVector);
        angularVelocity.set(tempVector);
        // Clearing the force here means a force from addForce lasts one step; a steady push must
        // be added every frame.
        force.set(0, 0, 0);
    }

    @Override
    public void commit() {
        super.commit();
        needsUpdate = true;
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Removes the body only while it is in the world. Clearing enabled makes the next onAttach
        // build a new one.
        if (enabled) RenderStats.simulation.world.removeRigidBody(rigidBody);
        RenderStats.simulation.removeController(this);
        rigidBody = null;
        enabled = false;
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        // Returns early when the body was never built or has already left the world.
        if (!enabled) return;
        RenderStats.simulation.world.removeRigidBody(rigidBody);
        RenderStats.simulation.removeController(this);
        rigidBody = null;
        enabled = false;
    }

    @Override
    public void onRemove() {
        if (enabled) onDetach(gameObject);
        super.onRemove();
    }

    /**
     * The force acts on the body through the next physics step.
     */
    public void addForce(Vector3 f) {
        // Forces add up until the next sync: adding (0, 10, 0) twice gives (0, 20, 0).
        force.x += f.getX();
        force.y += f.getY();
        force.z += f.getZ();
    }

    public void addVelocity(Vector3 v) {
        // Added to the stored velocity, so it reaches the body with the next push.
        linearVelocity.addLocal(v);
    }

    /**
     * The stored linear velocity; changing it changes what the next frame pushes into the body.
     */
    public Vector3 getVelocity() {
        return linearVelocity;
    }

    public void setVelocity(Vector3 v) {
        linearVelocity.set(v);
    }

    public RigidBody getBody() {
        // Null before the first onAttach and after onDisable or onDetach.
        return rigidBody;
    }

    @Override
    public CollisionObject getCollisionObject() {
        return rigidBody;
    }

    @Override
    public CompoundShape getShape() {
        return shape;
    }

    @Override
    public Freeze getFreeze() {
        return freeze;
    }

    @Override
    public JAVARuntime.Rigidbody getPhysicsEntity() {
        if (runtimeBody == null) runtimeBody = new JAVARuntime.Rigidbody(this);
        return runtimeBody;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTypeName() {
        return "Rigidbody";
    }

    @Override
    public ControllerType getType() {
        return ControllerType.Rigidbody;
    }

    /**
     * Settings only; the copy builds its own body.
     */
    @Override
    public PhysicsController clone() {
        // Stored velocities and the force start at zero, and the shape starts empty.
        Rigidbody r = new Rigidbody(mass);
        r.useGravity = useGravity;
        r.freeze = freeze.clone();
        r.friction = friction;
        r.linearDamping = linearDamping;
        r.angularDamping = angularDamping;
        r.gravityMultiplier = gravityMultiplier.clone();
        r.layerReference = layerReference.clone();
        return r;
    }
}
