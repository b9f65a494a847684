/*
 * Drives a character body in the JBullet world for its object. ObjectPhysics calls onAttach every
 * frame. The first call, or the first after onDisable or onDetach has cleared the body, builds it;
 * a call after commit reinserts it; every call then runs updateBody, which pushes position,
 * walking velocity, a pending jump and gravity. After the step, syncPhysics copies only the
 * position back, and the contacts that isGrounded reads are refreshed. Motion from applyMotion and
 * a jump are one-shot: updateBody consumes them.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.physics2.BodyExtras;
import app.physics3.CollisionInfo;
import app.scene2.EngineState;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import javax.vecmath.Vector3f;

import core.RenderStats;
import inspector.Inspectable;

/**
 * A walking body: it moves along the object's forward and right axes at the speeds it is given,
 * falls under the world's gravity, jumps when on the ground, and is stopped by what it runs into.
 * It never turns; the object's rotation sets its directions.
 */
public class Characterbody extends PhysicsController implements Serializable {
    @Inspectable
    public float mass = 1.0f;
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Speeds in units per second along the object's forward and right axes. They hold from frame
     * to frame until set again, unlike motionX, motionZ and jumpPending, which updateBody clears
     * after each push.
     */
    public float forwardSpeed, sideSpeed, jumpSpeed = 5;
    public transient float motionX, motionZ;
    public transient boolean jumpPending;

    /**
     * Starts empty; colliders add their child shapes to it and then call commit.
     */
    public transient CompoundShape shape = new CompoundShape();
    public transient RigidBody rigidBody;
    /**
     * True while a body exists in the world; false makes the next onAttach build a fresh one.
     */
    public transient boolean enabled;
    public transient boolean needsUpdate;
    public transient JAVARuntime.Characterbody runtimeBody;
    public final transient Vector3 forward = new Vector3();
    public final transient Vector3 right = new Vector3();
    public final transient Vector3f velocity = new Vector3f();

    @Override
    public void onAttach(GameObject object) {
        super.onAttach(object);
        // The first branch runs once per body and the second only after commit. Removing and
        // re-adding the body makes the world pick up the recalculated bounds of the changed
        // compound.
        if (!enabled) {
            createBody();
            enabled = true;
        } else if (needsUpdate) {
            needsUpdate = false;
            shape.recalculateLocalAabb();
            RenderStats.simulation.world.removeRigidBody(rigidBody);
            RenderStats.simulation.world.addRigidBody(rigidBody);
        }
        // Counted on every call, that is each time the object pushes its physics, not once per
        // body.
        RenderStats.physicsBodyCount++;
        RenderStats.physicsShapeCount += shape.getNumChildShapes();
        updateBody();
    }

    public final void createBody() {
        Transform t = new Transform();
        t.setIdentity();
        t.origin.set(gameObject.transform.getPosition().toVector3f());
        // Zero inertia: the body never turns.
        rigidBody = new RigidBody(mass > 0 ? mass : 1, new DefaultMotionState(t), shape, new Vector3f());
        rigidBody.setUserPointer(this);
        // With deactivation disabled the body never sleeps, so a standing body still reacts when
        // its velocity is set.
        rigidBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        // With zero friction, contacts do not brake the horizontal velocity that updateBody sets.
        rigidBody.setFriction(0);
        RenderStats.simulation.world.addRigidBody(rigidBody);
        RenderStats.simulation.addController(this);
    }

    /**
     * Pushes the object's position, the walking velocity (forward and side speed along the
     * object's axes, plus the motion asked for this frame), the jump and the gravity into the body.
     */
    public void updateBody() {
        rigidBody.setCollisionShape(shape);
        BodyExtras.setLayer(rigidBody, layerReference.getLayerColor());
        Vector3f gravity = new Vector3f();
        // Without a current world the gravity stays zero and the body does not fall.
        if (EngineState.currentWorld != null) gravity.set(EngineState.currentWorld.getPhysicsSettings().getGravity().toVector3f());
        rigidBody.setGravity(gravity);

        gameObject.transform.getForward(forward);
        gameObject.transform.getRight(right);
        // Reading the body's velocity first keeps its vertical part, so falling speed carries over
        // while x and z are overwritten. For example, forward (0,0,1), right (1,0,0), forwardSpeed
        // 2, sideSpeed 1 and motionX 0.5 give x 1.5 and z 2.
        rigidBody.getLinearVelocity(velocity);
        velocity.x = forward.getX() * forwardSpeed + right.getX() * sideSpeed + motionX;
        velocity.z = forward.getZ() * forwardSpeed + right.getZ() * sideSpeed + motionZ;
        // A pending jump replaces the vertical speed. It and the motion are then cleared, so each
        // applyMotion or jump reaches the body in one push only.
        if (jumpPending) velocity.y = jumpSpeed;
        jumpPending = false;
        motionX = 0;
        motionZ = 0;
        rigidBody.setLinearVelocity(velocity);
        // Any spin picked up from contacts is cancelled on every push.
        rigidBody.setAngularVelocity(new Vector3f());

        Transform t = new Transform();
        rigidBody.getWorldTransform(t);
        // setIdentity drops the body's rotation, so the body stays unrotated and only the object's
        // position goes in. The motion state gets the same pose so the step starts from it.
        t.setIdentity();
        t.origin.set(gameObject.transform.getPosition().toVector3f());
        rigidBody.setWorldTransform(t);
        rigidBody.getMotionState().setWorldTransform(t);
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        if (rigidBody == null) return;
        Transform t = new Transform();
        rigidBody.getWorldTransform(t);
        // Only the position returns, so the object's rotation stays as the object sets it.
        gameObject.transform.setPosition(t.origin);
    }

    /**
     * Adds a horizontal motion (units per second) to the next step.
     */
    public void applyMotion(float x, float z) {
        // Calls add up until the next push: applyMotion(1, 0) twice gives motionX 2.
        motionX += x;
        motionZ += z;
    }

    public void setForwardSpeed(float speed) {
        forwardSpeed = speed;
    }

    public void setSideSpeed(float speed) {
        sideSpeed = speed;
    }

    public void setJumpSpeed(float speed) {
        jumpSpeed = speed;
    }

    /**
     * On the ground: a contact of the last step lies below the body's centre.
     */
    public boolean isGrounded() {
        if (rigidBody == null) return false;
        float y = gameObject.transform.getPosition().getY();
        for (int i = 0; i < getContactCount(); i++) {
            CollisionInfo info = getContact(i);
            // The contact must lie more than 0.01 below the object's position. At y 1.0, a contact
            // at 0.5 counts and one at 0.995 does not.
            if (info.position != null && info.position.getY() < y - 0.01f) return true;
        }
        return false;
    }

    public boolean canJump() {
        return isGrounded();
    }

    /**
     * When the body can jump, the next step starts with the jump speed upwards.
     */
    public void jump() {
        // When not grounded the call does nothing; the jump is not kept for later.
        if (canJump()) jumpPending = true;
    }

    @Override
    public void commit() {
        super.commit();
        // Makes the next onAttach take the reinsertion branch.
        needsUpdate = true;
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Runs even when no body exists. Clearing enabled makes the next onAttach build a new
        // body.
        if (rigidBody != null) RenderStats.simulation.world.removeRigidBody(rigidBody);
        RenderStats.simulation.removeController(this);
        rigidBody = null;
        enabled = false;
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        // Nothing to remove when the body was never built or was already taken out.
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

    @Override
    public CollisionObject getCollisionObject() {
        return rigidBody;
    }

    @Override
    public CompoundShape getShape() {
        return shape;
    }

    @Override
    public JAVARuntime.Characterbody getPhysicsEntity() {
        // Made on the first request and reused afterwards.
        if (runtimeBody == null) runtimeBody = new JAVARuntime.Characterbody(this);
        return runtimeBody;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTypeName() {
        return "Characterbody";
    }

    @Override
    public ControllerType getType() {
        return ControllerType.Characterbody;
    }

    @Override
    public PhysicsController clone() {
        // Only settings are copied. The copy starts with an empty shape, no body and no pending
        // motion, and builds its body on its first onAttach.
        Characterbody c = new Characterbody();
        c.mass = mass;
        c.jumpSpeed = jumpSpeed;
        c.forwardSpeed = forwardSpeed;
        c.sideSpeed = sideSpeed;
        c.layerReference = layerReference.clone();
        return c;
    }
}
