/*
 * Implements a trigger volume that pushes other physics bodies. It registers a static JBullet
 * collision object with no contact response, collects its overlaps through a contact listener, and
 * on later attach calls applies a directional push to contacted Rigidbody or Characterbody
 * controllers. The active flag ties the lifecycle together. The first onAttach builds and
 * registers the body via createBody. Later calls apply force, sync the body to the game object and
 * re-register it if commit set needsRebuild. onDisable, onDetach or onRemove take the body out of
 * the world and clear active.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import timing2.FrameTimer;
import core.RenderStats;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.raycast.Toggleable;

import app.physics3.CollisionInfo;

import inspector.Inspectable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;

import app.physics2.BodyExtras;
import app.physics2.ContactShapes;
import app.physics2.PhysicsSimulation;

public class ForceField extends PhysicsController implements Toggleable, Serializable {

    /**
     * all() returns a new array in declaration order on each call; getDirectionName uses the same
     * order, mapping Forward to index 0 through FromCenter to index 6.
     */
    public enum Direction { Forward, Back, Left, Right, Up, Down, FromCenter; public static Direction[] all() { return new Direction[] { Forward, Back, Left, Right, Up, Down, FromCenter }; } }
    /**
     * all() returns a new array in declaration order; getForceTypeName maps AddForce to 0,
     * AddVelocity to 1 and ConstantVelocity to 2.
     */
    public enum ForceType { AddForce, AddVelocity, ConstantVelocity; public static ForceType[] all() { return new ForceType[] { AddForce, AddVelocity, ConstantVelocity }; } }

    /**
     * Magnitude of the push. AddForce and AddVelocity multiply it by the frame delta time in
     * applyForce, while ConstantVelocity uses it as is.
     */
    @Inspectable public float force = 5f;
    @Inspectable private ForceType forceType = ForceType.AddForce;
    @Inspectable private Direction direction = Direction.Forward;
    @Inspectable public ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Compound shape given to forceBody. getShape recreates an empty one if it has been nulled by
     * onDetach or onRemove.
     */
    public CompoundShape probe = new CompoundShape();
    public CollisionObject forceBody;
    /**
     * Zero vector made in createBody and reused as the output for local inertia in
     * syncBodyTransform.
     */
    public Vector3f velocity;
    public MotionState motionState;
    public Quat4f rotationOffset = new Quat4f();

    /**
     * Set in onAttach to the probe's number of child shapes.
     */
    public int contactCount;
    /**
     * True while forceBody is registered with the world. isEnabled reports it, and onAttach uses
     * it to choose between building the body and applying force.
     */
    public boolean active = false;
    public boolean needsRebuild = false, dirty;
    /**
     * Scratch vector for the push, overwritten on each applyForce call; for FromCenter it is
     * rewritten for each contact.
     */
    public final Vector3 forceVector = new Vector3();

    public ForceField() {}

    public ForceField(float force, ForceType forceType, Direction direction) {
        this.force = force;
        this.forceType = forceType;
        this.direction = direction;
    }

    @Override
    public void commit() {
        super.commit();
        // Flags the body to be removed and re-added in the next active onAttach, so shape or
        // setting changes reach the world.
        needsRebuild = true;
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        if (forceBody == null) return;
        // Static game objects keep their own transform; all others take position and rotation from
        // the body's world transform.
        if (gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            forceBody.getWorldTransform(transform);
            gameObject.transform.setPosition(transform.origin);
            Quat4f rot = new Quat4f();
            transform.getRotation(rot);
            gameObject.transform.setRotation(rot);
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // The body is taken out of the world. Clearing active makes the next onAttach call
        // createBody again.
        if (active && forceBody != null) {
            if (forceBody instanceof RigidBody) { RenderStats.simulation.world.removeRigidBody((RigidBody) forceBody); ((RigidBody) forceBody).destroy(); }
            else RenderStats.simulation.world.removeCollisionObject(forceBody);
            forceBody = null;
        }
        RenderStats.simulation.removeController(this);
        active = false;
    }

    @Override
    public void onRemove() {
        // Each step is guarded against a missing simulation or world, and failures during removal
        // are printed rather than thrown, so super.onRemove still runs.
        if (active) {
            PhysicsSimulation simulation = RenderStats.simulation;
            if (simulation != null) {
                DiscreteDynamicsWorld pw = simulation.world;
                if (pw != null) {
                    try {
                        if (forceBody instanceof RigidBody) {
                            pw.removeRigidBody((RigidBody) forceBody);
                            ((RigidBody) forceBody).destroy();
                        } else {
                            pw.removeCollisionObject(forceBody);
                        }
                        probe = null; forceBody = null;
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            if (simulation != null) simulation.removeController(this);
            active = false;
        }
        super.onRemove();
    }

    @Override
    public void onAttach(GameObject object) {
        // Force is applied before super.onAttach and before the body sync below, so it uses the
        // contacts gathered before this call.
        if (active) applyForce(object);
        super.onAttach(object);
        contactCount = getShape().getNumChildShapes();
        if (active) {
            // These counters grow on every active call.
            RenderStats.physicsBodyCount++;
            RenderStats.physicsShapeCount += getShape().getNumChildShapes();
            syncBodyTransform();
            contactCount = getShape().getNumChildShapes();
            // needsRebuild is set by commit. Removing and re-adding the body re-registers it with
            // the world after the probe is cleared. The flag is cleared even when there is no
            // body.
            if (needsRebuild) {
                if (forceBody != null) {
                    if (probe != null) probe.recalculateLocalAabb();
                    if (forceBody instanceof RigidBody) {
                        PhysicsSimulation simulation = RenderStats.simulation;
                        simulation.world.removeRigidBody((RigidBody) forceBody);
                        simulation.world.addRigidBody((RigidBody) forceBody);
                    } else {
                        PhysicsSimulation simulation = RenderStats.simulation;
                        simulation.world.removeCollisionObject(forceBody);
                        simulation.world.addCollisionObject(forceBody);
                    }
                }
                needsRebuild = false;
            }
        }
        // The first call, or the first after a disable, detach or remove, only builds the body; no
        // force is applied until a later call.
        if (!active) { createBody(); active = true; }
    }

    public final void createBody() {
        com.bulletphysics.linearmath.Transform t = new com.bulletphysics.linearmath.Transform(); t.setIdentity();
        // If reading the transform throws, the error is printed and t keeps whatever was set
        // before the failure, starting from identity.
        try { t.origin.set(gameObject.transform.getGlobalPosition().toVector3f()); t.setRotation(gameObject.transform.getRotation().toQuat4f(rotationOffset)); } catch (Exception e) { e.printStackTrace(); }
        motionState = new DefaultMotionState(t);
        velocity = new Vector3f(0.0F, 0.0F, 0.0F);
        forceBody = new CollisionObject();
        forceBody.setWorldTransform(t);
        // DISABLE_DEACTIVATION keeps the body from sleeping. STATIC_OBJECT with
        // NO_CONTACT_RESPONSE lets Bullet still build contact manifolds for it without pushing
        // anything away, so the field acts as a trigger.
        forceBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        forceBody.setCollisionShape(getShape());
        // The user pointer maps the Bullet object back to this controller, as the listener does
        // for the other body.
        forceBody.setUserPointer(this);
        forceBody.setCollisionFlags(CollisionFlags.STATIC_OBJECT | CollisionFlags.NO_CONTACT_RESPONSE);
        BodyExtras.setLayer(forceBody, layerReference.getLayerColor());
        // Builds one CollisionInfo per other controller from the manifolds passed in, skipping
        // bodies without a controller or when createContact returns null.
        BodyExtras.setContactListener(forceBody, (engineCollider, list) -> {
            PhysicsController otherController = (PhysicsController) engineCollider.getUserPointer();
            if (otherController == null) return;
            // Only points closer than min are kept. For a Characterbody a point 0.03 apart passes
            // because 0.03 < 0.05; for any other controller only penetrating points with negative
            // distance pass.
            float min = otherController instanceof Characterbody ? 0.05f : 0f;
            CollisionInfo info = PhysicsSimulation.createContact(ForceField.this, otherController);
            if (info == null) return;
            // The first kept point fills the main fields of info; each later one is appended as a
            // ContactPoint.
            boolean first = false;
            for (int i = 0; i < list.size(); i++) {
                PersistentManifold mp = list.get(i);
                // normals point away from this field's body
                float mult;
                if (mp.getBody0() == forceBody) mult = -1f;
                else mult = 1f;
                for (int j = 0; j < mp.getNumContacts(); j++) {
                    ManifoldPoint mpc = mp.getContactPoint(j);
                    if (!(mpc.getDistance() < min)) continue;
                    Vector3f normal = mpc.normalWorldOnB;
                    Vector3f pos = mpc.positionWorldOnA;
                    float impulse = mpc.appliedImpulse;
                    // index0 or index1 is chosen from whichever side of the manifold is the other
                    // body, and is passed with that body to ContactShapes.colliderOf.
                    Collider otherCollider = ContactShapes.colliderOf(engineCollider, mp.getBody0() == engineCollider ? mpc.index0 : mpc.index1);
                    if (!first) {
                        info.normal.set(normal);
                        info.normal.multiplyLocal(mult);
                        info.position.set(pos);
                        // penetration receives the applied impulse and restitution the signed
                        // distance; later points store the same values in impulse and depth, with
                        // the flipped normal in localPoint.
                        info.penetration = impulse;
                        info.restitution = mpc.getDistance();
                        info.collider = otherCollider;
                        first = true;
                    } else {
                        CollisionInfo.ContactPoint cp = new CollisionInfo.ContactPoint();
                        cp.localPoint.set(normal);
                        cp.localPoint.multiplyLocal(mult);
                        cp.worldPoint.set(pos);
                        cp.impulse = impulse;
                        cp.depth = mpc.getDistance();
                        cp.collider = otherCollider;
                        info.contacts.add(cp);
                    }
                }
            }
        });
        // Registers the body with the world and this controller with the simulation; the removal
        // paths undo both.
        RenderStats.simulation.world.addCollisionObject(forceBody);
        RenderStats.simulation.addController(this);
    }

    public final void applyForce(GameObject source) {
        // A null direction or type can come through the constructor, and makes this a no-op.
        if (direction == null || forceType == null) return;
        int contacts = getContactCount();
        if (contacts <= 0) return;
        if (direction == Direction.Forward) source.transform.getForward(forceVector);
        else if (direction == Direction.Back) source.transform.getBack(forceVector);
        else if (direction == Direction.Left) source.transform.getLeft(forceVector);
        else if (direction == Direction.Right) source.transform.getRight(forceVector);
        else if (direction == Direction.Up) source.transform.getUp(forceVector);
        else if (direction == Direction.Down) source.transform.getDown(forceVector);
        // With force 5 and delta time 0.02, AddForce and AddVelocity scale the axis by 0.1, while
        // ConstantVelocity scales it by 5. FromCenter is skipped here because it depends on each
        // contact.
        if (direction != Direction.FromCenter) forceVector.multiplyLocal(forceType != ForceType.ConstantVelocity ? force * FrameTimer.getDeltaTime() : force);
        for (int i = 0; i < contacts; i++) {
            CollisionInfo info = getContact(i);
            // Entries without a game object or controller are skipped.
            if (info == null || info.other == null || info.controller == null) continue;
            GameObject o = info.other;
            PhysicsController co = info.controller;
            if (co instanceof Rigidbody) {
                Rigidbody rb = (Rigidbody) co;
                // For FromCenter the vector is the normalized offset from the field's object to
                // the contacted object. With the other object at (3,0,4) and the field at the
                // origin it becomes (0.6,0,0.8) before scaling.
                if (direction == Direction.FromCenter) { o.transform.copyPositionTo(forceVector).subtractLocal(source.transform.getPosition()).normalizeLocal(); forceVector.multiplyLocal(forceType != ForceType.ConstantVelocity ? force * FrameTimer.getDeltaTime() : force); }
                // ConstantVelocity replaces the body's velocity with the vector instead of adding
                // to it.
                if (forceType == ForceType.AddForce) rb.addForce(forceVector);
                else if (forceType == ForceType.AddVelocity) rb.addVelocity(forceVector);
                else if (forceType == ForceType.ConstantVelocity) rb.getVelocity().set(forceVector);
                continue;
            }
            if (co instanceof Characterbody) {
                Characterbody rb = (Characterbody) co;
                if (direction == Direction.FromCenter) { o.transform.copyPositionTo(forceVector).subtractLocal(source.transform.getPosition()).normalizeLocal(); forceVector.multiplyLocal(forceType != ForceType.ConstantVelocity ? force * FrameTimer.getDeltaTime() : force); }
                float scale = 1f;
                if (forceType != ForceType.AddForce && forceType != ForceType.AddVelocity) {
                    if (forceType != ForceType.ConstantVelocity) continue;
                    // scaled per body so the shared vector stays unchanged for later contacts
                    scale = FrameTimer.getDeltaTime();
                }
                // Only X and Z reach applyMotion, so the vertical part is dropped for character
                // bodies.
                rb.applyMotion(forceVector.getX() * scale, forceVector.getZ() * scale);
            }
        }
    }

    public Direction getDirection() { return direction; }
    /**
     * Returns the label at the enum's index in data, so data needs seven entries for FromCenter; a
     * null direction gives the literal "null".
     */
    public String getDirectionName(List<String> data) { if (direction == null) return "null"; else if (direction == Direction.Forward) return data.get(0); else if (direction == Direction.Back) return data.get(1); else if (direction == Direction.Left) return data.get(2); else if (direction == Direction.Right) return data.get(3); else if (direction == Direction.Up) return data.get(4); else if (direction == Direction.Down) return data.get(5); else if (direction == Direction.FromCenter) return data.get(6); else return data.get(0); }

    public ForceType getForceType() { return forceType; }
    /**
     * Same scheme as getDirectionName, with three labels; a null type gives "null".
     */
    public String getForceTypeName(List<String> data) { if (forceType == null) return "null"; else if (forceType == ForceType.AddForce) return data.get(0); else if (forceType == ForceType.AddVelocity) return data.get(1); else if (forceType == ForceType.ConstantVelocity) return data.get(2); else return data.get(0); }

    public void syncBodyTransform() {
        // Local flag, separate from the field of the same name; it makes setWorldTransform run
        // only when position or rotation differ.
        boolean dirty = false;
        // Needs forceBody to be set when the object is not static; onAttach only calls this while
        // active.
        if (gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            if (forceBody instanceof RigidBody) {
                try {
                    probe.recalculateLocalAabb();
                    // When the body is a RigidBody, the probe's bounds and zero-mass inertia are
                    // recomputed into velocity and applied as mass props, keeping the body static.
                    probe.calculateLocalInertia(0.0F, velocity);
                } catch (Exception ignored) { }
                ((RigidBody) forceBody).setMassProps(0.0F, velocity);
                ((RigidBody) forceBody).updateInertiaTensor();
            }
            com.bulletphysics.linearmath.Transform t = new com.bulletphysics.linearmath.Transform();
            forceBody.getWorldTransform(t);
            Vector3 pos = gameObject.transform.getGlobalPosition();
            if (!pos.isEqualTo(t.origin)) { t.origin.x = pos.getX(); t.origin.y = pos.getY(); t.origin.z = pos.getZ(); dirty = true; }
            Quaternion rot = gameObject.transform.getRotation();
            Quat4f r = new Quat4f(); t.getRotation(r);
            // A failed rotation conversion is ignored, leaving the old rotation in t while any new
            // origin is still written.
            if (!rot.isEqualTo(r)) { dirty = true; try { t.setRotation(rot.toQuat4f(rotationOffset)); } catch (Exception | AssertionError ignored) { } }
            if (dirty) forceBody.setWorldTransform(t);
        }
        // The layer is reapplied on every call, even for static objects, so a changed
        // layerReference takes effect.
        BodyExtras.setLayer(forceBody, layerReference.getLayerColor());
    }

    /**
     * Both setters reject null with a NullPointerException.
     */
    public void setDirection(Direction direction) { this.direction = Objects.requireNonNull(direction); }
    public void setForceType(ForceType forceType) { this.forceType = Objects.requireNonNull(forceType); }

    public JAVARuntime.ForceField runtimeForceField;

    @Override
    public JAVARuntime.ForceField getPhysicsEntity() { if (runtimeForceField == null) runtimeForceField = new JAVARuntime.ForceField(this); return runtimeForceField; }

    @Override
    public boolean isEnabled() { return active; }

    @Override
    public PhysicsController clone() {
        // Copies settings only. The clone has no body and starts inactive, so its first onAttach
        // builds its own.
        ForceField clone = new ForceField();
        clone.force = this.force; clone.forceType = this.forceType; clone.direction = this.direction;
        clone.layerReference = this.layerReference.clone();
        return clone;
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        // Mirrors onDisable, and also nulls the probe so getShape later supplies a fresh empty
        // one.
        if (active) {
            if (forceBody instanceof RigidBody) { RenderStats.simulation.world.removeRigidBody((RigidBody) forceBody); ((RigidBody) forceBody).destroy(); }
            else RenderStats.simulation.world.removeCollisionObject(forceBody);
            probe = null; forceBody = null;
            RenderStats.simulation.removeController(this);
            active = false;
        }
    }

    @Override public CollisionObject getCollisionObject() { return forceBody; }
    @Override
    public CompoundShape getShape() { if (probe == null) probe = new CompoundShape(); return probe; }
    @Override public String getTypeName() { return "ForceField"; }
    @Override public ControllerType getType() { return ControllerType.ForceField; }
}
