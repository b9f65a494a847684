/*
 * Wraps a JBullet rigid body built on a GImpact mesh shape and keeps it in step with its game
 * object's transform. onAttach builds the body once a shape has been assigned. From then on,
 * updatePhysicsProperties pushes mass, friction, damping, gravity, velocity and pose from the
 * component into the body, and syncPhysics copies pose and velocity back from the body. The
 * PhysicsMode value decides which of those two directions runs. The body lives in the shared
 * RenderStats.simulation world, and detaching, disabling or removing the component takes it out
 * again.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import app.physics2.PhysicsSimulation;
import app.scene2.EngineState;

import core.RenderStats;

import inspector.Inspectable;

import com.bulletphysics.collision.dispatch.CollisionObject;

import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;

import math.MathUtil;

import com.bulletphysics.extras.gimpact.GImpactMeshShape;

import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;

public class RigidbodyGimpacTest extends PhysicsController implements Serializable {

    /**
     * Used when building the body, updating it or applying impulses. Zero or negative values are
     * treated as 1, and a static transform overrides it.
     */
    @Inspectable
    public float mass = 1.0f;
    /**
     * When false, updatePhysicsProperties sets the body's own gravity to zero, so world gravity
     * does not pull it.
     */
    @Inspectable
    public boolean useGravity = false;
    /**
     * Only its PX, PY and PZ flags are read here; each one zeroes the gravity on that axis.
     */
    @Inspectable
    public Freeze freeze = new Freeze();
    /**
     * Clamped to the range 0 to 1 before it reaches the body.
     */
    @Inspectable
    public float friction = 0.5f;
    @Inspectable
    public float linearDamping = 0.1f;
    @Inspectable
    public float angularDamping = 0.1f;
    /**
     * Read through getPhysicsDirectional, which turns null into ByDirectional.
     */
    @Inspectable
    private PhysicsMode physicsDirectional = PhysicsMode.ByDirectional;
    /**
     * Per-axis factor applied to the world gravity when useGravity is set.
     */
    @Inspectable
    private Vector3 gravityMultiplier = new Vector3(1.0f);

    /**
     * Component-side velocity. Depending on the mode, syncPhysics fills it from the body or
     * updatePhysicsProperties writes it into the body.
     */
    public Vector3 linearVelocity = new Vector3();
    /**
     * Reused vecmath copies that carry velocity to and from Bullet, so no new vector is allocated
     * each call.
     */
    public Vector3f physicsLinearVelocity = new Vector3f();
    public Vector3 angularVelocity = new Vector3();
    public Vector3f physicsAngularVelocity = new Vector3f();
    /**
     * Allocated on the first gravity update and reused after that.
     */
    public Vector3f gravityForce;

    public GImpactMeshShape shape;
    public RigidBody rigidBody;
    public MotionState motionState;
    /**
     * Passed to toQuat4f whenever the object's rotation is converted for the body.
     */
    public Quat4f offsetRotation = new Quat4f();

    /**
     * Filled by the shape's inertia calculation and overwritten by each updatePhysicsProperties.
     */
    public Vector3f localInertia;

    public float cachedMass = 0f;
    /**
     * -9999 lies outside the clamped 0 to 1 range, so the first updatePhysicsProperties always
     * sends friction and damping. resetState restores these values.
     */
    public float cachedFriction = -9999f;
    public float cachedLinearDamping = -9999f;
    public float cachedAngularDamping = -9999f;

    public int bodyFlags;

    /**
     * Set by commit and cleared by resetState.
     */
    public boolean initialized = false;
    /**
     * True once onAttach has built the body and added it to the world; cleared when the body is
     * taken out.
     */
    public boolean enabled = false;
    /**
     * When set, its wheels are reset at the end of every syncPhysics.
     */
    public VehiclePhysics vehiclePhysics;

    public RigidbodyGimpacTest() {
    }

    public RigidbodyGimpacTest(float mass) {
        this.mass = mass;
    }

    public RigidbodyGimpacTest(float mass, boolean useGravity, Freeze freeze,
                               float friction, float linearDamping, float angularDamping, PhysicsMode physicsDirectional) {
        this.mass = mass;
        this.useGravity = useGravity;
        this.freeze = freeze;
        this.friction = friction;
        this.linearDamping = linearDamping;
        this.angularDamping = angularDamping;
        this.physicsDirectional = physicsDirectional;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void commit() {
        super.commit();
        this.initialized = true;
    }

    @Override
    public void syncPhysics() {
        super.syncPhysics();
        // PhysicOnly and ByDirectional let the body drive the object, so pose and velocities are
        // read back from Bullet. This needs the body built by createRigidBody.
        if (getPhysicsDirectional() == PhysicsMode.ByDirectional || getPhysicsDirectional() == PhysicsMode.PhysicOnly) {
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            this.rigidBody.getWorldTransform(bodyTransform);
            this.gameObject.transform.setPosition(bodyTransform.origin);
            Quat4f quat4f = new Quat4f();
            bodyTransform.getRotation(quat4f);
            this.gameObject.transform.setRotation(quat4f);
            this.rigidBody.getLinearVelocity(physicsLinearVelocity);
            this.linearVelocity.set(physicsLinearVelocity);
            this.rigidBody.getAngularVelocity(physicsAngularVelocity);
            this.angularVelocity.set(physicsAngularVelocity);
        }
        if (vehiclePhysics != null)
            vehiclePhysics.resetWheels();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // resetState runs only if the body was added, so a component that never got a shape does
        // not touch the world.
        if (this.enabled)
            resetState();
    }

    @Override
    public void onRemove() {
        // Unlike resetState, this leaves initialized and the cached values alone. A failing
        // removal is printed, and the component is still marked disabled.
        if (this.enabled) {
            DiscreteDynamicsWorld world = RenderStats.simulation.world;
            if (world != null)
                try {
                    world.removeRigidBody(this.rigidBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            this.enabled = false;
        }
        super.onRemove();
    }

    @Override
    public void onAttach(GameObject object) {
        super.onAttach(object);
        // Each attach of an already enabled component adds one to the global body count and sends
        // the properties again. The attach that first creates the body does not count it.
        if (this.enabled) {
            RenderStats.physicsBodyCount++;
            updatePhysicsProperties();
        }
        // No body is made until a shape has been assigned. Without one the component stays
        // disabled, and later attaches try again.
        if (!this.enabled && this.shape != null) {
            System.out.println("RB GIMPAC ATTACH");
            createRigidBody();
            updatePhysicsProperties();
            this.enabled = true;
        }
    }

    @Override
    public void onDetach(GameObject object) {
        super.onDetach(object);
        if (this.enabled)
            resetState();
    }

    public final void resetState() {
        // Setting the caches back to their sentinels makes the next updatePhysicsProperties resend
        // friction and damping to whichever body is built next.
        RenderStats.simulation.world.removeRigidBody(this.rigidBody);
        this.enabled = false;
        this.initialized = false;
        this.cachedMass = 0.0f;
        this.cachedFriction = -9999f;
        this.cachedLinearDamping = -9999f;
        this.cachedAngularDamping = -9999f;
    }

    /**
     * Adds the impulse, divided by the mass, to the linear velocity.
     */
    public void applyImpulseXYZ(float impulseX, float impulseY, float impulseZ) {
        // Only the component's velocity changes; it reaches Bullet on the next
        // updatePhysicsProperties in TransformOnly or ByDirectional mode. Example: mass 2 and
        // impulse (0, 10, 0) add 5 to Y, while mass 0 is treated as 1 and adds 10.
        float inverseMass = 1.0f / (this.mass <= 0.0f ? 1.0f : this.mass);
        this.linearVelocity.setX(this.linearVelocity.getX() + inverseMass * impulseX);
        this.linearVelocity.setY(this.linearVelocity.getY() + inverseMass * impulseY);
        this.linearVelocity.setZ(this.linearVelocity.getZ() + inverseMass * impulseZ);
    }

    /**
     * Adds the impulse, divided by the mass, to the linear velocity.
     */
    public void applyImpulse(Vector3 impulse) {
        // A null impulse is ignored.
        if (impulse != null) {
            float inverseMass = 1.0f / (this.mass <= 0.0f ? 1.0f : this.mass);
            this.linearVelocity.setX(this.linearVelocity.getX() + inverseMass * impulse.getX());
            this.linearVelocity.setY(this.linearVelocity.getY() + inverseMass * impulse.getY());
            this.linearVelocity.setZ(this.linearVelocity.getZ() + inverseMass * impulse.getZ());
        }
    }

    public final void createRigidBody() {
        // Non-positive mass becomes 1, but a static transform forces mass 0, which Bullet treats
        // as an immovable body.
        float mass = this.mass;
        if (mass <= 0.0f)
            mass = 1.0f;
        Transform.TransformType transformType = this.gameObject.transform.getTransformType();
        if (transformType == Transform.TransformType.STATIC)
            mass = 0.0f;
        com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
        bodyTransform.setIdentity();
        // The body starts at the object's current position and rotation.
        bodyTransform.origin.set(this.gameObject.transform.getPosition().toVector3f());
        bodyTransform.setRotation(this.gameObject.transform.getRotation().toQuat4f(this.offsetRotation));
        this.motionState = new DefaultMotionState(bodyTransform);
        this.localInertia = new Vector3f(0.0f, 0.0f, 0.0f);
        // Static bodies keep zero inertia. Moving ones get inertia for their mass, and the mesh
        // scale is reset to 1 on each axis.
        if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
            this.shape.calculateLocalInertia(mass, this.localInertia);
            this.shape.setLocalScaling(new Vector3f(1.0f, 1.0f, 1.0f));
        }
        this.rigidBody = new RigidBody(mass, this.motionState, this.shape, this.localInertia);
        // The user pointer lets contact callbacks get from the Bullet body back to this
        // controller.
        this.rigidBody.setUserPointer(this);
        PhysicsSimulation physicsSimulation = RenderStats.simulation;
        // The body is added to the shared world and registered with the simulation as a
        // controller.
        physicsSimulation.world.addRigidBody(this.rigidBody);
        physicsSimulation.addController(this);
        transformType = this.gameObject.transform.getTransformType();
        // Disabling deactivation keeps the body awake, so Bullet does not put it to sleep when it
        // rests.
        this.rigidBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
    }


    public void addVelocity(float dx, float dy, float dz) {
        this.linearVelocity.setX(this.linearVelocity.getX() + dx);
        this.linearVelocity.setY(this.linearVelocity.getY() + dy);
        this.linearVelocity.setZ(this.linearVelocity.getZ() + dz);
    }

    /**
     * Copies the components into the existing vector. setLinearVelocity, by contrast, stores the
     * caller's object itself.
     */
    public void setVelocity(Vector3 velocity) {
        this.linearVelocity.setX(velocity.getX());
        this.linearVelocity.setY(velocity.getY());
        this.linearVelocity.setZ(velocity.getZ());
    }

    public Vector3 getAngularVelocity() {
        if (this.angularVelocity == null)
            this.angularVelocity = new Vector3();
        return this.angularVelocity;
    }


    public String getPhysicsModeName() {
        // Reads the field directly, so a null mode is reported as PhysicOnly here, though
        // getPhysicsDirectional would treat it as ByDirectional.
        return this.physicsDirectional == PhysicsMode.PhysicOnly ? "PhysicOnly" :
                (this.physicsDirectional == PhysicsMode.TransformOnly ? "TransformOnly" :
                        (this.physicsDirectional == PhysicsMode.ByDirectional ? "ByDirectional" : "PhysicOnly"));
    }


    public Vector3 getGravityMultiplier() {
        if (this.gravityMultiplier == null)
            this.gravityMultiplier = new Vector3(1.0f);
        return this.gravityMultiplier;
    }


    public PhysicsMode getPhysicsDirectional() {
        if (this.physicsDirectional == null)
            this.physicsDirectional = PhysicsMode.ByDirectional;
        return this.physicsDirectional;
    }


    @Override
    public PhysicsController clone() {
        // The copy shares no vectors: freeze is cloned and the gravity multiplier is copied by
        // value. Velocities, shape and body are not carried over, so the copy builds no body until
        // it is given a shape.
        RigidbodyGimpacTest copy = new RigidbodyGimpacTest(this.mass, this.useGravity, this.freeze.clone(), this.friction, this.linearDamping, this.angularDamping, this.physicsDirectional);
        Vector3 multiplier = getGravityMultiplier();
        copy.gravityMultiplier.setX(multiplier.getX());
        copy.gravityMultiplier.setY(multiplier.getY());
        copy.gravityMultiplier.setZ(multiplier.getZ());
        return copy;
    }


    public Vector3 getLinearVelocity() {
        if (this.linearVelocity == null)
            this.linearVelocity = new Vector3();
        return this.linearVelocity;
    }

    public void updatePhysicsProperties() {
        // Pushes the component's settings into the body and needs the rigidBody, shape and
        // localInertia that createRigidBody set up.
        float mass = this.mass;
        if (mass <= 0.0f)
            mass = 1.0f;
        // Example: friction 1.4 is clamped to 1, and it is sent to Bullet only when it differs
        // from the last value sent.
        float convertedFriction = MathUtil.clamp(0.0F, this.friction, 1.0F);
        if (this.cachedFriction != convertedFriction) {
            this.rigidBody.setFriction(convertedFriction);
            this.cachedFriction = convertedFriction;
        }

        float linearDamping = MathUtil.clamp(0.0F, this.linearDamping, 1.0F);
        float angularDamping = MathUtil.clamp(0.0F, this.angularDamping, 1.0F);
        // Both damping values are sent together whenever either of them has changed.
        if (this.cachedAngularDamping != angularDamping || this.cachedLinearDamping != linearDamping) {
            this.rigidBody.setDamping(linearDamping, angularDamping);
            this.cachedAngularDamping = angularDamping;
            this.cachedLinearDamping = linearDamping;
        }

        this.rigidBody.setCollisionShape(this.shape);
        Transform.TransformType transformType = this.gameObject.transform.getTransformType();
        // Static objects get infinite mass, whose inverse is zero, so forces cannot move them.
        // Moving ones use the sanitized mass.
        if (transformType != Transform.TransformType.STATIC) {
            this.shape.calculateLocalInertia(mass, this.localInertia);
            this.rigidBody.setMassProps(mass, this.localInertia);
        } else {
            this.shape.calculateLocalInertia(Float.POSITIVE_INFINITY, this.localInertia);
            this.rigidBody.setMassProps(Float.POSITIVE_INFINITY, this.localInertia);
        }
        this.rigidBody.updateInertiaTensor();
        Vector3f linearPhysicsVector;
        if (this.useGravity) {
            if (this.gravityForce == null)
                this.gravityForce = new Vector3f();

            getGravityMultiplier();
            // Example: world gravity (0, -10, 0) with multiplier (1, 0.5, 1) gives (0, -5, 0). If
            // freeze.PY is set, the Y part becomes 0 and the body feels no gravity.
            this.gravityForce.x = EngineState.currentWorld.getPhysicsSettings().getGravity().getX() * gravityMultiplier.getX();
            this.gravityForce.y = EngineState.currentWorld.getPhysicsSettings().getGravity().getY() * gravityMultiplier.getY();
            this.gravityForce.z = EngineState.currentWorld.getPhysicsSettings().getGravity().getZ() * gravityMultiplier.getZ();
            linearPhysicsVector = new Vector3f((this.freeze.PX) ? 0.0F : this.gravityForce.x,
                    (this.freeze.PY) ? 0.0F : this.gravityForce.y, (this.freeze.PZ) ? 0.0F : this.gravityForce.z);
        } else {
            linearPhysicsVector = new Vector3f(0.0F, 0.0F, 0.0F);
        }
        this.rigidBody.setGravity(linearPhysicsVector);
        // TransformOnly and ByDirectional let the object drive the body, so velocities and pose
        // are written into Bullet. In ByDirectional mode, syncPhysics then reads them back.
        if (getPhysicsDirectional() == PhysicsMode.ByDirectional || getPhysicsDirectional() == PhysicsMode.TransformOnly) {
            if (this.gameObject.transform.getTransformType() != Transform.TransformType.STATIC) {
                getLinearVelocity();
                this.physicsLinearVelocity.set(this.linearVelocity.getX(), this.linearVelocity.getY(), this.linearVelocity.getZ());
                this.rigidBody.setLinearVelocity(this.physicsLinearVelocity);
                getAngularVelocity();
                this.physicsAngularVelocity.set(this.angularVelocity.getX(), this.angularVelocity.getY(), this.angularVelocity.getZ());
            } else {
                this.physicsLinearVelocity.set(0.0F, 0.0F, 0.0F);
                this.rigidBody.setLinearVelocity(this.physicsLinearVelocity);
                this.physicsAngularVelocity.set(0.0F, 0.0F, 0.0F);
            }
            this.rigidBody.setAngularVelocity(this.physicsAngularVelocity);
            // The body's current transform is read first, so only the origin and rotation below
            // are replaced.
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            this.rigidBody.getWorldTransform(bodyTransform);
            Vector3 position = this.gameObject.transform.getPosition();
            bodyTransform.origin.x = position.getX();
            bodyTransform.origin.y = position.getY();
            bodyTransform.origin.z = position.getZ();
            // If the rotation cannot be converted, the error is swallowed and bodyTransform keeps
            // the rotation it already held, so the position is still applied.
            try {
                Quaternion rotation = this.gameObject.transform.getRotation();
                bodyTransform.setRotation(rotation.toQuat4f(this.offsetRotation));
            } catch (Exception | AssertionError exception) {
            }
            this.rigidBody.setWorldTransform(bodyTransform);
        }
    }


    /**
     * Stores the given object itself, so later changes by the caller show up here.
     */
    public void setLinearVelocity(Vector3 linearVelocity) {
        this.linearVelocity = linearVelocity;
    }


    public void setAngularVelocity(Vector3 angularVelocity) {
        this.angularVelocity = angularVelocity;
    }


    @Override
    public String getTypeName() {
        return "Gimpac";
    }


    @Override
    public CollisionObject getCollisionObject() {
        return this.rigidBody;
    }


    @Override
    public ControllerType getType() {
        return ControllerType.Rigidbody;
    }

    /**
     * PhysicOnly lets the body drive the object through syncPhysics. TransformOnly lets the object
     * drive the body through updatePhysicsProperties. ByDirectional runs both.
     */
    public static enum PhysicsMode {
        PhysicOnly, TransformOnly, ByDirectional;

        private PhysicsMode() {
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static PhysicsMode[] allModes() {
            return new PhysicsMode[]{PhysicOnly, TransformOnly, ByDirectional};
        }
    }
}
