package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.physics2.PhysicsSimulation;
import app.physics3.CollisionInfo;
import app.raycast.Toggleable;

import inspector.Inspectable;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import m.e_2;

import n.h_2;
import n.i_2;

import o.j;

import q.b_2;
import q.f_2;

import v.l_2;
import v.o_2;

/**
 * Collision body that does not follow the simulation when its transform is STATIC. It is created
 * on the first attach, rebuilt on attach when needsRebuild is set, and its contacts are copied
 * into the simulation's collision records.
 */
public class Staticbody extends PhysicsController implements Serializable, Toggleable {

    public j shape = new j();
    public l_2 motionState;
    public boolean needsUpdate = false;
    public Vector3f localInertia;
    public Quat4f offsetRotation = new Quat4f();
    public boolean enabled = false;
    public JAVARuntime.Staticbody runtimeBody;
    @Inspectable
    public boolean automaticallyRemove = true;
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();
    public e_2 rigidBody;
    public int shapeCount;
    public boolean needsRebuild;
    public boolean countedInStats = true;

    public Staticbody() {
        // Overrides the field initializer, so a new Staticbody starts with automaticallyRemove
        // false.
        this.automaticallyRemove = false;
    }
    @Override
    public boolean isRegistered() {
        return this.enabled;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Makes the next attach, if the body is already enabled, take the body out of the world
        // and add it back.
        this.needsUpdate = true;
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        // Nothing can be copied before a body exists, including after a failed createBody. Only
        // non-static transforms take their pose from the body.
        if (this.rigidBody == null)
            return;
        if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            o_2 compoundShape = new o_2();
            this.rigidBody.A(compoundShape);
            this.gameObject.transform.setPosition(compoundShape.b);
            Quat4f quat4f = new Quat4f();
            compoundShape.c(quat4f);
            this.gameObject.transform.setRotation(quat4f);
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // The controller is unregistered and marked disabled, so the next attach calls createBody
        // again.
        core.RenderStats.physicsSimulation.removeController(this);
        this.enabled = false;
    }

    @Override
    public void onRemove() {
        // Bodies of type f_2 and plain e_2 bodies need different removal calls. Any failure is
        // printed, and the controller is unregistered anyway. Clearing the shape makes getShape
        // build a new empty one later.
        if (this.enabled) {
            b_2 world = core.RenderStats.physicsSimulation.world;
            if (world != null)
                try {
                    if (this.rigidBody != null) {
                        if (this.rigidBody instanceof f_2) {
                            world.O((f_2)this.rigidBody);
                            ((f_2)this.rigidBody).o0();
                        } else {
                            try {
                                world.q(this.rigidBody);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (this.shape != null)
                        this.shape.u();
                    this.shape = null;
                    this.rigidBody = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            core.RenderStats.physicsSimulation.removeController(this);
            this.enabled = false;
        }
        super.onRemove();
    }

    @Override
    public void onAttach(GameObject object) {
        super.onAttach(object);
        // Goes through getShape, so a null shape is replaced by a new empty one before it is
        // counted.
        this.shapeCount = getShape().z();
        // Runs only on a repeat attach. A body created further down in this same call is not
        // counted or synced until the next attach.
        if (this.enabled) {
            if (this.needsRebuild) {
                if (this.rigidBody instanceof f_2) {
                    core.RenderStats.physicsSimulation.world.O((f_2)this.rigidBody);
                    ((f_2)this.rigidBody).o0();
                } else {
                    try {
                        core.RenderStats.physicsSimulation.world.q(this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.shape.u();
                this.shape = null;
                this.rigidBody = null;
                createBody();
                this.needsRebuild = false;
            }
            updateStats();
            syncTransform();
        }
        if (this.needsUpdate && this.enabled) {
            // When needsUpdate is set but no body exists, only the flag is cleared.
            if (this.rigidBody != null) {
                if (this.shape != null)
                    this.shape.A();
                if (this.rigidBody instanceof f_2) {
                    try {
                        core.RenderStats.physicsSimulation.world.O((f_2)this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    core.RenderStats.physicsSimulation.world.z((f_2)this.rigidBody);
                } else {
                    try {
                        core.RenderStats.physicsSimulation.world.q(this.rigidBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    core.RenderStats.physicsSimulation.world.a(this.rigidBody);
                }
            }
            this.needsUpdate = false;
        }
        if (!this.enabled) {
            createBody();
            this.enabled = true;
        }
    }

    public final void createBody() {
        o_2 compoundShape = new o_2();
        compoundShape.m();
        // If the pose cannot be read, the error is printed and the body is created with whatever
        // compoundShape already held.
        try {
            compoundShape.b.set(this.gameObject.transform.getPosition().toVector3f());
            compoundShape.n(this.gameObject.transform.getRotation().toQuat4f(this.offsetRotation));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rigidBody = new e_2();
        this.rigidBody.b0(compoundShape);
        this.rigidBody.I(4);
        this.rigidBody.Q(getShape());
        this.rigidBody.a0(this);
        this.rigidBody.N(1);
        this.rigidBody.O(this.layerReference.getLayer());
        // Copies the contact points touching this body into the collision record of the pair
        this.rigidBody.P((rb, manifolds) -> {
            PhysicsController physicsController = (PhysicsController)rb.z();
            if (physicsController != null) {
                // Only contact points whose a() value is below this threshold are recorded. The
                // threshold is 0 for most bodies and 0.05 when the other body is a Characterbody.
                float minimumDepth = 0.0F;
                if (physicsController instanceof Characterbody)
                    minimumDepth = 0.05f;
                CollisionInfo collisionInfo = PhysicsSimulation.getCollision(this, physicsController);
                // If the simulation holds no collision record for this pair, the callback records
                // nothing.
                if (collisionInfo != null) {
                    boolean first = true;
                    for (int i = 0; i < manifolds.size(); i++) {
                        i_2 contactManifold = manifolds.get(i);
                        // The stored normal is scaled by -1 when the manifold's d() is this body.
                        float direction = (contactManifold.d() == this.rigidBody) ? -1.0F : 1.0F;
                        for (int u = 0; u < contactManifold.i(); u++) {
                            h_2 contactPoint = contactManifold.h(u);
                            if (contactPoint.a() < minimumDepth) {
                                Vector3f localPoint = contactPoint.e;
                                Vector3f worldPoint = contactPoint.d;
                                float impulse = contactPoint.p;
                                Collider point = (contactPoint.g != null) ? (Collider)contactPoint.g.j() : null;
                                // The first qualifying point fills the record's own fields, and
                                // every later one is appended to contacts. If no point qualifies,
                                // the record is left unchanged.
                                if (first) {
                                    first = false;
                                    collisionInfo.normal.set(localPoint);
                                    collisionInfo.normal.scaleInPlace(direction);
                                    collisionInfo.position.set(worldPoint);
                                    collisionInfo.penetration = impulse;
                                    collisionInfo.restitution = contactPoint.a();
                                    collisionInfo.collider = point;
                                    continue;
                                }
                                CollisionInfo.ContactPoint contactPoint2 = new CollisionInfo.ContactPoint();
                                contactPoint2.localPoint.set(localPoint);
                                contactPoint2.localPoint.scaleInPlace(direction);
                                contactPoint2.worldPoint.set(worldPoint);
                                contactPoint2.impulse = impulse;
                                contactPoint2.depth = contactPoint.a();
                                contactPoint2.collider = point;
                                collisionInfo.contacts.add(contactPoint2);
                            }
                        }
                    }
                }
            }
        });
        try {
            PhysicsSimulation physicsSimulation = core.RenderStats.physicsSimulation;
            physicsSimulation.world.a(this.rigidBody);
            physicsSimulation.addController(this);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.shape != null)
                this.shape.u();
            this.shape = null;
            this.rigidBody = null;
        }
    }

    public void updateStats() {
        // Adds to the counters on every enabled attach.
        if (this.countedInStats) {
            core.RenderStats.physicsBodyCount++;
            core.RenderStats.physicsShapeCount += this.shapeCount;
        }
    }

    public void syncTransform() {
        // A non-static transform makes an f_2 body take mass 0 with the shape's inertia, and the
        // pose is pushed to the body only when position or rotation differs. A static transform
        // skips all of this.
        if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            if (this.rigidBody instanceof f_2) {
                try {
                    this.shape.A();
                    this.shape.a(0.0F, this.localInertia);
                } catch (Exception e) {}
                ((f_2)this.rigidBody).X0(0.0F, this.localInertia);
                ((f_2)this.rigidBody).f1();
            }
            boolean needsUpdate = false;
            o_2 compoundShape = new o_2();
            this.rigidBody.A(compoundShape);
            Vector3 transform = this.gameObject.transform.getGlobalPosition();
            if (!transform.isEqual(compoundShape.b)) {
                compoundShape.b.x = transform.getX();
                compoundShape.b.y = transform.getY();
                compoundShape.b.z = transform.getZ();
                needsUpdate = true;
            }
            Quaternion rotation = this.gameObject.transform.getRotation();
            Quat4f quat4f = new Quat4f();
            compoundShape.c(quat4f);
            // Even if the rotation cannot be converted, the pose is still pushed, so a changed
            // position is not lost.
            if (!rotation.isEqual(quat4f)) {
                try {
                    Quat4f quat4f1 = rotation.toQuat4f(this.offsetRotation);
                    compoundShape.n(quat4f1);
                } catch (Exception | AssertionError e) {}
                needsUpdate = true;
            }
            if (needsUpdate)
                this.rigidBody.b0(compoundShape);
        }
        // Applied on every sync, so a layer change takes effect on the next attach even for static
        // transforms.
        this.rigidBody.O(this.layerReference.getLayer());
    }

    @Override
    public JAVARuntime.Staticbody getRuntimeBody() {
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
        // Copies only automaticallyRemove and the layer. The clone starts with a new empty shape
        // and with countedInStats true.
        Staticbody cloned = new Staticbody();
        cloned.automaticallyRemove = this.automaticallyRemove;
        cloned.layerReference = this.layerReference.clone();
        return cloned;
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        if (!this.enabled)
            return;
        if (this.rigidBody instanceof f_2) {
            core.RenderStats.physicsSimulation.world.O((f_2)this.rigidBody);
            ((f_2)this.rigidBody).o0();
        } else {
            try {
                core.RenderStats.physicsSimulation.world.q(this.rigidBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.shape.u();
        this.shape = null;
        this.rigidBody = null;
        core.RenderStats.physicsSimulation.removeController(this);
        // Once disabled, the next attach builds a new shape and body through getShape and
        // createBody.
        this.enabled = false;
    }

    @Override
    public e_2 getRigidBody() {
        return this.rigidBody;
    }

    @Override
    public j getShape() {
        if (this.shape == null)
            this.shape = new j();
        return this.shape;
    }

    @Override
    public String getTypeName() {
        return "Staticbody";
    }

    @Override
    public PhysicsType getPhysicsType() {
        return PhysicsType.Staticbody;
    }
}
