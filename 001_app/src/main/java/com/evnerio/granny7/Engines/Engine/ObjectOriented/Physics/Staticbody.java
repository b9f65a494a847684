/*
 * Keeps a static Bullet collision object, built on a compound shape, in the shared simulation
 * world for a game object and records what touches it. The first onAttach creates the body. Later
 * attaches of an enabled body rebuild it when needsRebuild is set, push the object's pose into it
 * through syncTransform, and re-add it to the world when needsUpdate is set, as commit does.
 * syncPhysics copies the body's pose back to non-static objects. A contact listener fills the
 * collision record of each touching controller pair, and detach, disable and remove take the body
 * out of the world and unregister the controller.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.physics2.BodyExtras;
import app.physics2.ContactShapes;
import app.physics2.PhysicsSimulation;
import app.physics3.CollisionInfo;
import app.raycast.Toggleable;
import app.scene2.GameObjectHierarchy;

import inspector.Inspectable;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.MotionState;

public class Staticbody extends PhysicsController implements Serializable, Toggleable {

    /**
     * Replaced through getShape whenever it has been cleared. Its child count is stored in
     * shapeCount on each attach.
     */
    public CompoundShape shape = new CompoundShape();
    public MotionState motionState;
    /**
     * Set by commit. The next attach of an enabled body recomputes the shape bounds, re-adds the
     * body to the world and clears this flag.
     */
    public boolean needsUpdate = false;
    public Vector3f localInertia;
    /**
     * Passed to toQuat4f whenever the object's rotation is converted for the body.
     */
    public Quat4f offsetRotation = new Quat4f();
    /**
     * True after onAttach has created the body. It is cleared when the body is taken out, so the
     * next attach builds a new one.
     */
    public boolean enabled = false;
    /**
     * Created once by getPhysicsEntity and reused.
     */
    public JAVARuntime.Staticbody runtimeBody;
    @Inspectable
    public boolean automaticallyRemove = true;
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();
    /**
     * Despite its name this holds a CollisionObject. Bodies made by createBody are plain collision
     * objects, so removal takes the non-RigidBody branches for them.
     */
    public CollisionObject rigidBody;
    /**
     * Child shape count read on attach and added to the shape statistics by updateStats.
     */
    public int shapeCount;
    /**
     * When set, the next attach of an enabled body discards the body and shape and builds a new
     * body.
     */
    public boolean needsRebuild;
    /**
     * When false, updateStats leaves the global counters alone.
     */
    public boolean countedInStats = true;

    public Staticbody() {
        this.automaticallyRemove = false;
    }
    @Override
    public boolean isRegistered() {
        return this.enabled;
    }

    @Override
    public void commit() {
        super.commit();
        this.needsUpdate = true;
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        if (this.rigidBody == null)
            return;
        // syncPhysics leaves static transforms where they are.
        if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            this.rigidBody.getWorldTransform(bodyTransform);
            // The body holds the world position: a child's local position is placed to meet it
            // (its local rotation is the body's, set below).
            GameObjectHierarchy.place(this.gameObject, new Vector3(bodyTransform.origin), this.gameObject.transform.getGlobalRotation());
            Quat4f quat4f = new Quat4f();
            bodyTransform.getRotation(quat4f);
            this.gameObject.transform.setRotation(quat4f);
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // The body leaves the world and the controller is unregistered and marked disabled, so
        // the next attach calls createBody again.
        if (this.rigidBody != null) {
            try {
                core.RenderStats.simulation.world.removeCollisionObject(this.rigidBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.rigidBody = null;
        }
        core.RenderStats.simulation.removeController(this);
        this.enabled = false;
    }

    @Override
    public void onRemove() {
        // Rigid bodies and plain collision objects need different removal calls. Any failure is
        // printed, and the controller is unregistered anyway. Clearing the shape makes getShape
        // build a new empty one later.
        if (this.enabled) {
            DiscreteDynamicsWorld world = core.RenderStats.simulation.world;
            if (world != null)
                try {
                    if (this.rigidBody != null) {
                        if (this.rigidBody instanceof RigidBody) {
                            world.removeRigidBody((RigidBody)this.rigidBody);
                            ((RigidBody)this.rigidBody).destroy();
                        } else {
                            try {
                                world.removeCollisionObject(this.rigidBody);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    this.shape = null;
                    this.rigidBody = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            core.RenderStats.simulation.removeController(this);
            this.enabled = false;
        }
        super.onRemove();
    }

    @Override
    public void onAttach(GameObject object) {
        super.onAttach(object);
        // getShape creates an empty compound if the shape was cleared, so after a detach this
        // count is 0.
        this.shapeCount = getShape().getNumChildShapes();
        if (this.enabled) {
            // shapeCount still holds the count read above from the old shape. The rebuilt body
            // gets a new empty compound from getShape, because the old shape is dropped first.
            if (this.needsRebuild) {
                if (this.rigidBody instanceof RigidBody) {
                    core.RenderStats.simulation.world.removeRigidBody((RigidBody)this.rigidBody);
                    ((RigidBody)this.rigidBody).destroy();
                } else {
                    try {
                        core.RenderStats.simulation.world.removeCollisionObject(this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.shape = null;
                this.rigidBody = null;
                createBody();
                this.needsRebuild = false;
            }
            // Each attach of an enabled body adds to the global counters again and pushes the
            // object's pose into the body.
            updateStats();
            syncTransform();
        }
        // The body is removed and re-added after the compound's bounds are recomputed, so the
        // world sees the updated bounds. A failing removal is printed, and the add still happens.
        if (this.needsUpdate && this.enabled) {
            if (this.rigidBody != null) {
                if (this.shape != null)
                    this.shape.recalculateLocalAabb();
                if (this.rigidBody instanceof RigidBody) {
                    try {
                        core.RenderStats.simulation.world.removeRigidBody((RigidBody)this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    core.RenderStats.simulation.world.addRigidBody((RigidBody)this.rigidBody);
                } else {
                    try {
                        core.RenderStats.simulation.world.removeCollisionObject(this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    core.RenderStats.simulation.world.addCollisionObject(this.rigidBody);
                }
            }
            this.needsUpdate = false;
        }
        // The body is built here on the first attach, or the first after a detach, disable or
        // remove. This comes after the blocks above, which run only for an enabled body, so this
        // attach neither counts it nor syncs it.
        if (!this.enabled) {
            createBody();
            this.enabled = true;
        }
    }

    public final void createBody() {
        com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
        bodyTransform.setIdentity();
        // If the pose cannot be read, the error is printed and the body is created with whatever
        // bodyTransform already held.
        try {
            bodyTransform.origin.set(this.gameObject.transform.getGlobalPosition().toVector3f());
            bodyTransform.setRotation(this.gameObject.transform.getRotation().toQuat4f(this.offsetRotation));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A plain collision object flagged STATIC_OBJECT, not a RigidBody, so it has no mass or
        // velocity. Disabling deactivation keeps it awake.
        this.rigidBody = new CollisionObject();
        this.rigidBody.setWorldTransform(bodyTransform);
        this.rigidBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        this.rigidBody.setCollisionShape(getShape());
        this.rigidBody.setUserPointer(this);
        this.rigidBody.setCollisionFlags(CollisionFlags.STATIC_OBJECT);
        // The layer comes from the layer reference's color and is set again by every
        // syncTransform.
        BodyExtras.setLayer(this.rigidBody, this.layerReference.getLayerColor());
        // Copies the contact points touching this body into the collision record of the pair
        BodyExtras.setContactListener(this.rigidBody, (rb, manifolds) -> {
            // rb is the other body in contact. Its user pointer leads to its controller, and
            // bodies without one are ignored.
            PhysicsController physicsController = (PhysicsController)rb.getUserPointer();
            if (physicsController != null) {
                // Only points closer than minimumDepth count. Bullet distances are negative when
                // shapes overlap, so other bodies count only penetrating points, while a
                // Characterbody also counts points up to 0.05 apart. Example: distance 0.03 counts
                // for a Characterbody only.
                float minimumDepth = 0.0F;
                if (physicsController instanceof Characterbody)
                    minimumDepth = 0.05f;
                // A null record means there is nothing to fill, and the contact is skipped.
                CollisionInfo collisionInfo = PhysicsSimulation.createContact(this, physicsController);
                if (collisionInfo != null) {
                    // first spans all manifolds of this call. The first qualifying point fills the
                    // record's own fields, and every later one is appended to its contacts list.
                    boolean first = true;
                    for (int i = 0; i < manifolds.size(); i++) {
                        PersistentManifold contactManifold = manifolds.get(i);
                        // The stored normal is scaled by -1 when the manifold's first body is this body.
                        float direction = (contactManifold.getBody0() == this.rigidBody) ? -1.0F : 1.0F;
                        for (int u = 0; u < contactManifold.getNumContacts(); u++) {
                            ManifoldPoint contactPoint = contactManifold.getContactPoint(u);
                            if (contactPoint.getDistance() < minimumDepth) {
                                Vector3f localPoint = contactPoint.normalWorldOnB;
                                Vector3f worldPoint = contactPoint.positionWorldOnA;
                                float impulse = contactPoint.appliedImpulse;
                                // The child index is taken from whichever side of the manifold rb
                                // is on, so the collider found belongs to the other body.
                                Collider otherCollider = ContactShapes.colliderOf(rb, contactManifold.getBody0() == rb ? contactPoint.index0 : contactPoint.index1);
                                if (first) {
                                    first = false;
                                    collisionInfo.normal.set(localPoint);
                                    collisionInfo.normal.multiplyLocal(direction);
                                    collisionInfo.position.set(worldPoint);
                                    collisionInfo.penetration = impulse;
                                    collisionInfo.restitution = contactPoint.getDistance();
                                    collisionInfo.collider = otherCollider;
                                    continue;
                                }
                                CollisionInfo.ContactPoint contactPoint2 = new CollisionInfo.ContactPoint();
                                contactPoint2.localPoint.set(localPoint);
                                contactPoint2.localPoint.multiplyLocal(direction);
                                contactPoint2.worldPoint.set(worldPoint);
                                contactPoint2.impulse = impulse;
                                contactPoint2.depth = contactPoint.getDistance();
                                contactPoint2.collider = otherCollider;
                                collisionInfo.contacts.add(contactPoint2);
                            }
                        }
                    }
                }
            }
        });
        // If adding to the world or registering fails, the body and shape are dropped, and
        // getShape makes a new empty shape on next use.
        try {
            PhysicsSimulation physicsSimulation = core.RenderStats.simulation;
            physicsSimulation.world.addCollisionObject(this.rigidBody);
            physicsSimulation.addController(this);
        } catch (Exception e) {
            e.printStackTrace();
            this.shape = null;
            this.rigidBody = null;
        }
    }

    public void updateStats() {
        // Counters only grow here: each call adds one body and shapeCount shapes.
        if (this.countedInStats) {
            core.RenderStats.physicsBodyCount++;
            core.RenderStats.physicsShapeCount += this.shapeCount;
        }
    }

    public void syncTransform() {
        // A non-static transform makes a rigid body take mass 0 with the shape's inertia, and the
        // pose is pushed to the body only when position or rotation differs. A static transform
        // skips all of this.
        if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            if (this.rigidBody instanceof RigidBody) {
                try {
                    this.shape.recalculateLocalAabb();
                    this.shape.calculateLocalInertia(0.0F, this.localInertia);
                } catch (Exception e) {}
                ((RigidBody)this.rigidBody).setMassProps(0.0F, this.localInertia);
                ((RigidBody)this.rigidBody).updateInertiaTensor();
            }
            boolean needsUpdate = false;
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            this.rigidBody.getWorldTransform(bodyTransform);
            Vector3 position = this.gameObject.transform.getGlobalPosition();
            // Example: if only the position moved, the origin is replaced, the stored rotation is
            // kept, and one setWorldTransform is made.
            if (!position.isEqualTo(bodyTransform.origin)) {
                bodyTransform.origin.x = position.getX();
                bodyTransform.origin.y = position.getY();
                bodyTransform.origin.z = position.getZ();
                needsUpdate = true;
            }
            Quaternion rotation = this.gameObject.transform.getRotation();
            Quat4f quat4f = new Quat4f();
            bodyTransform.getRotation(quat4f);
            // A rotation that cannot be converted is ignored, yet the transform is still written
            // back with its old rotation.
            if (!rotation.isEqualTo(quat4f)) {
                try {
                    bodyTransform.setRotation(rotation.toQuat4f(this.offsetRotation));
                } catch (Exception | AssertionError e) {}
                needsUpdate = true;
            }
            if (needsUpdate)
                this.rigidBody.setWorldTransform(bodyTransform);
        }
        // This runs for static transforms too, so a changed layer is applied on every attach of an
        // enabled body.
        BodyExtras.setLayer(this.rigidBody, this.layerReference.getLayerColor());
    }

    @Override
    public JAVARuntime.Staticbody getPhysicsEntity() {
        // Created on the first request and cached, so every caller gets the same wrapper.
        if (this.runtimeBody == null) {
            this.runtimeBody = new JAVARuntime.Staticbody(this);
        }
        return this.runtimeBody;
    }
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public PhysicsController clone() {
        // Only the removal flag and a clone of the layer reference are copied. The copy starts
        // with an empty shape and no body, so its first attach builds one.
        Staticbody cloned = new Staticbody();
        cloned.automaticallyRemove = this.automaticallyRemove;
        cloned.layerReference = this.layerReference.clone();
        return cloned;
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        // There is nothing to undo unless a body was created.
        if (!this.enabled)
            return;
        if (this.rigidBody instanceof RigidBody) {
            core.RenderStats.simulation.world.removeRigidBody((RigidBody)this.rigidBody);
            ((RigidBody)this.rigidBody).destroy();
        } else {
            try {
                core.RenderStats.simulation.world.removeCollisionObject(this.rigidBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With enabled cleared, the next attach builds a new body on an empty shape.
        this.shape = null;
        this.rigidBody = null;
        core.RenderStats.simulation.removeController(this);
        this.enabled = false;
    }

    @Override
    public CollisionObject getCollisionObject() {
        return this.rigidBody;
    }

    @Override
    public CompoundShape getShape() {
        // Null after a detach, a remove or a failed createBody; a new empty compound is made then.
        if (this.shape == null)
            this.shape = new CompoundShape();
        return this.shape;
    }

    @Override
    public String getTypeName() {
        return "Staticbody";
    }

    @Override
    public ControllerType getType() {
        return ControllerType.Staticbody;
    }
}
