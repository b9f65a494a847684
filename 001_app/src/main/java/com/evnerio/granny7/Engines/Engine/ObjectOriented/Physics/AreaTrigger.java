/*
 * Keeps a Bullet collision object that is flagged static with no contact response, and moves
 * position and rotation between it and the owning game object's transform. The first onAttach
 * builds the body and registers it with the world and the simulation. Later attaches push the
 * transform into the body, and they also remove and re-add the body if commit set rebuildPending.
 * onDisable, onRemove and onDetach take the body out and clear registered, so the next onAttach
 * builds a new one. A contact listener turns overlap manifolds into a CollisionInfo: the first
 * qualifying point fills its main fields and later points go into its contacts list.
 */
package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.physics2.PhysicsSimulation;
import app.physics3.CollisionInfo;
import app.raycast.Toggleable;
import core.RenderStats;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import inspector.Inspectable;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import app.physics2.BodyExtras;
import app.physics2.ContactShapes;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.util.ObjectArrayList;

public class AreaTrigger extends PhysicsController implements Serializable, Toggleable
{
    /**
     * Its layer color is written to the body by createBody and by every syncBody call, and clone
     * copies it.
     */
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Zeroed by createBody. For rigid bodies, syncBody passes it as the inertia output of
     * calculateLocalInertia and then to setMassProps.
     */
    public Vector3f velocity;
    /**
     * Null before the first createBody and after a successful onRemove or onDetach. createBody
     * always makes a plain CollisionObject.
     */
    public CollisionObject body;
    public MotionState motionState;

    public boolean triggered;
    /**
     * Child-shape count of the shape, refreshed on every onAttach.
     */
    public int cachedCount;

    /**
     * Nulled by onRemove and onDetach. getShape lazily replaces it with an empty CompoundShape.
     */
    public CompoundShape shape = new CompoundShape();

    /**
     * Set only after createBody returns. isEnabled reports this flag.
     */
    public boolean registered = false;

    public boolean rebuildPending = false;
    /**
     * Scratch quaternion shared by createBody and syncBody for the rotation conversion.
     */
    public Quat4f tempQuat = new Quat4f();

    /**
     * Created on first getPhysicsEntity call and reused afterwards.
     */
    public JAVARuntime.AreaTrigger runtimeTrigger;

    /**
     * While registered, the next onAttach removes and re-adds the body.
     */
    @Override
    public void commit()
    {
        super.commit();
        // A commit before the first attach leaves the flag set through that attach's createBody,
        // so the second attach also rebuilds.
        rebuildPending = true;
    }

    @Override
    public void syncPhysics()
    {
        super.syncPhysics();

        // Nothing to copy before createBody has run or after the body was released.
        if(body == null)
            return;

        // Reads body to transform, the reverse of syncBody. Static transforms are never
        // overwritten.
        if(gameObject.transform.getTransformType() != Transform.TransformType.STATIC)
        {
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            body.getWorldTransform(bodyTransform);

            //Sync Position
            gameObject.transform.setPosition(bodyTransform.origin);

            //sync Rotation
            Quat4f rotation = new Quat4f();

            bodyTransform.getRotation(rotation);
            gameObject.transform.setRotation(rotation);
        }
    }

    @Override
    public void onDisable()
    {
        super.onDisable();

        // Removal errors are swallowed. The body reference is kept, but createBody replaces it on
        // the next attach because registered is cleared below.
        if(registered && body != null)
        {
            try
            {
                if(body instanceof RigidBody)
                    RenderStats.simulation.world.removeRigidBody((RigidBody) body);
                else
                    RenderStats.simulation.world.removeCollisionObject(body);
            }
            catch (Exception e){}
        }

        // Runs even when the trigger was never registered.
        RenderStats.simulation.removeController(this);
        registered = false;
    }

    @Override
    public void onRemove()
    {
        // Unlike onDisable, this only acts when registered, and it also destroys a rigid body and
        // drops both body and shape.
        if(registered)
        {
            DiscreteDynamicsWorld world = RenderStats.simulation.world;

            if(world != null)
            {
                try
                {
                    if (this.body instanceof RigidBody)
                    {
                        world.removeRigidBody((RigidBody) this.body);
                        ((RigidBody) this.body).destroy();
                    }
                    else
                        world.removeCollisionObject(this.body);

                    // If removal throws, these lines are skipped and body stays set, yet
                    // registered is still cleared below.
                    shape = null;
                    body = null;
                }
                catch (Exception e){}
            }

            RenderStats.simulation.removeController(this);
            registered = false;
        }

        // The base class is notified only after the physics cleanup.
        super.onRemove();
    }

    @Override
    public void onAttach(GameObject owner)
    {
        super.onAttach(owner);
        // Read again after syncBody, because syncBody can reset the shape for rigid bodies.
        cachedCount = getShape().getNumChildShapes();

        if(registered)
        {
            // Counters grow on every attach made while registered, including repeated ones.
            RenderStats.physicsBodyCount++;
            RenderStats.physicsShapeCount += getShape().getNumChildShapes();
            // Pushes the transform and layer into the existing body before any rebuild.
            syncBody();
            cachedCount = getShape().getNumChildShapes();

            // Rebuild by removing and re-adding the body. A failed removal is only logged so the
            // re-add is still tried; a failed re-add sets rebuildPending again so the next onAttach
            // retries.
            if(rebuildPending)
            {
                // Cleared before the null check, so a missing body drops the rebuild rather than
                // deferring it.
                rebuildPending = false;

                if(body == null)
                    return;

                // Refreshes the compound shape's local bounds from its current children before the
                // body is added back.
                if(shape != null)
                    shape.recalculateLocalAabb();

                // The remove and add calls match the body's runtime type. Bodies from createBody
                // take the else branch.
                if(body instanceof RigidBody)
                {
                    try
                    {
                        RenderStats.simulation.world.removeRigidBody((RigidBody) body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        RenderStats.simulation.world.addRigidBody((RigidBody) body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        rebuildPending = true;
                    }
                }
                else
                {
                    try
                    {
                        RenderStats.simulation.world.removeCollisionObject(body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        RenderStats.simulation.world.addCollisionObject(body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        rebuildPending = true;
                    }
                }
            }
        }

        // Covers the first start and any start after onDisable, onRemove or onDetach
        // cleared registered: a fresh body is built then.
        if(!registered)
        {
            createBody();
            // If createBody throws, this line is skipped, and the next onAttach tries to build the
            // body again.
            registered = true;
        }
    }

    /**
     * Builds a fresh body from the current transform and adds it to the world and the simulation.
     * Callers must set registered afterwards.
     */
    public final void createBody()
    {
        com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
        // If the transform read below fails, the identity leaves the body at the origin with no
        // rotation, and construction still continues.
        bodyTransform.setIdentity();

        try
        {
            //Sync Position
            bodyTransform.origin.set(gameObject.transform.getPosition().toVector3f());

            //Sync Rotation
            bodyTransform.setRotation(gameObject.transform.getRotation().toQuat4f(tempQuat));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //then setup the body
        this.motionState = new DefaultMotionState(bodyTransform);
        // Starts at zero; syncBody applies it to rigid bodies.
        this.velocity = new Vector3f(0.0f, 0.0f, 0.0f);

        this.body = new CollisionObject();
        this.body.setWorldTransform(bodyTransform);
        // Keeps the body from being put to sleep, so overlaps keep being reported.
        this.body.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        this.body.setCollisionShape(getShape());
        // Overlap code reads the other object's user pointer as its controller, so this link
        // identifies the trigger to other bodies.
        this.body.setUserPointer(this); //setging the controller
        // Static and no contact response: overlaps are detected, but Bullet applies no collision
        // response.
        this.body.setCollisionFlags(CollisionFlags.STATIC_OBJECT | CollisionFlags.NO_CONTACT_RESPONSE);
        BodyExtras.setLayer(this.body, layerReference.getLayerColor());
        BodyExtras.setContactListener(this.body, new BodyExtras.ContactListener()
        {
            @Override
            public void onOverlap(CollisionObject ghostObject, ObjectArrayList<PersistentManifold> manifolds)
            {
                //perform the trigger logic
                PhysicsController ghostController = (PhysicsController) ghostObject.getUserPointer();

                if(ghostController == null)
                    return;

                // Only contact points with distance below this count. At 0 only penetrating points
                // (negative distance) pass. A Characterbody at distance 0.03 passes the 0.05
                // limit, while any other controller at that distance does not.
                float forgivingDepth = 0.0f;

                // character bodies get a small depth tolerance
                if (ghostController instanceof Characterbody)
                    forgivingDepth = 0.05f;

                // A null result from createContact drops the whole overlap.
                CollisionInfo info = PhysicsSimulation.createContact(AreaTrigger.this, ghostController);

                if(info == null)
                    return;

                boolean isFirstPoint = true;

                for(int i = 0; i < manifolds.size(); i++)
                {
                    PersistentManifold manifold = manifolds.get(i);

                    float factor = 1.0f;

                    // When this trigger is body0 the normal is negated, so a normal of (0,1,0) is
                    // stored as (0,-1,0).
                    if(manifold.getBody0() == body)
                        factor = -1.0f;

                    for(int j = 0; j < manifold.getNumContacts(); j++)
                    {
                        ManifoldPoint p = manifold.getContactPoint(j);

                        if(p.getDistance() < forgivingDepth)
                        {
                            // These locals hold the B-side world normal, the A-side world point
                            // and the applied impulse, and are copied into the fields below.
                            Vector3f localSurfacePoint = p.normalWorldOnB;
                            Vector3f worldSurfacePoint = p.positionWorldOnA;
                            float penetration = p.appliedImpulse;

                            // Uses the index on whichever side the other object occupies, so the
                            // collider comes from that object's child shapes.
                            Collider otherCollider = ContactShapes.colliderOf(ghostObject, manifold.getBody0() == ghostObject ? p.index0 : p.index1);

                            // The first accepted point across all manifolds fills info itself. For
                            // example, two manifolds with two accepted points each give one main
                            // point plus three entries in contacts.
                            if(isFirstPoint)
                            {
                                isFirstPoint = false;

                                info.normal.set(localSurfacePoint);
                                info.normal.multiplyLocal(factor);

                                info.position.set(worldSurfacePoint);
                                info.penetration = penetration;
                                info.restitution = p.getDistance();

                                info.collider = otherCollider;
                            }
                            else
                            {
                                CollisionInfo.ContactPoint contact = new CollisionInfo.ContactPoint();
                                contact.localPoint.set(localSurfacePoint);
                                contact.localPoint.multiplyLocal(factor);

                                contact.worldPoint.set(worldSurfacePoint);
                                contact.impulse = penetration;
                                contact.depth = p.getDistance();

                                contact.collider = otherCollider;

                                info.contacts.add(contact);
                            }
                        }
                    }
                }
            }
        });

        //then we add it to the world and simulation
        PhysicsSimulation simulation = RenderStats.simulation;

        // The body joins the world before the controller joins the simulation; onAttach sets
        // registered afterwards.
        simulation.world.addCollisionObject(this.body);
        simulation.addController(this);
    }

    /**
     * Pushes the transform into the body, the reverse of syncPhysics. It is called from onAttach
     * only while registered, and it needs a non-null body even for static transforms because of
     * the layer call at the end.
     */
    public void syncBody()
    {
        if(gameObject.transform.getTransformType() != Transform.TransformType.STATIC)
        {
            // Rigid bodies get zero mass, with velocity receiving the inertia computed for that
            // mass.
            if (body instanceof RigidBody)
            {
                try
                {
                    // Failures here are ignored, and setMassProps still runs with whatever
                    // velocity holds.
                    shape.recalculateLocalAabb();
                    shape.calculateLocalInertia(0.0f, velocity);
                }
                catch (Exception e)
                {
                }

                ((RigidBody) body).setMassProps(0.0f, velocity);
                ((RigidBody) body).updateInertiaTensor();
            }

            // The world transform is written only when position or rotation actually differs from
            // the body's.
            boolean needsSync = false;

            //ultimately where we seek that the position is synced
            com.bulletphysics.linearmath.Transform bodyTransform = new com.bulletphysics.linearmath.Transform();
            body.getWorldTransform(bodyTransform);

            Vector3 newPos = gameObject.transform.getPosition();

            if(!newPos.isEqualTo(bodyTransform.origin))
            {
                needsSync = true;

                bodyTransform.origin.x = newPos.getX();
                bodyTransform.origin.y = newPos.getY();
                bodyTransform.origin.z = newPos.getZ();
            }

            Quaternion newRot = gameObject.transform.getRotation();

            //ultimately where we seek that the rotation is synced

            Quat4f rot = new Quat4f();
            bodyTransform.getRotation(rot);

            // needsSync is set before the conversion, so if it throws, the body still gets the new
            // position with its old rotation.
            if(!newRot.isEqualTo(rot))
            {
                try
                {
                    needsSync = true;
                    bodyTransform.setRotation(newRot.toQuat4f(tempQuat));
                }
                catch (Exception e) { }
                catch (AssertionError ae){}
            }

            //finally apply
            if (needsSync)
                body.setWorldTransform(bodyTransform);
        }

        // Runs for static transforms too, so layer changes reach the body on every sync.
        BodyExtras.setLayer(body, layerReference.getLayerColor());
    }

    @Override
    public JAVARuntime.AreaTrigger getPhysicsEntity()
    {
        if(runtimeTrigger == null)
            runtimeTrigger = new JAVARuntime.AreaTrigger(this);

        return runtimeTrigger;
    }

    @Override
    public boolean isEnabled()
    {
        // Reports registration with the simulation, not a separate enabled flag.
        return registered;
    }

    @Override
    public PhysicsController clone()
    {
        // Only the layer reference is copied; body, shape and registration are built when the
        // clone's onAttach runs.
        AreaTrigger clone = new AreaTrigger();

        clone.layerReference = layerReference.clone();

        return clone;
    }

    @Override
    public void onDetach(GameObject removeFrom)
    {
        // The base class is notified first here, unlike onRemove.
        super.onDetach(removeFrom);

        if(registered)
        {
            try
            {
                if(body instanceof RigidBody)
                {
                    RenderStats.simulation.world.removeRigidBody((RigidBody) body);
                    ((RigidBody) body).destroy();
                }
                else
                    RenderStats.simulation.world.removeCollisionObject(body);

                // Skipped if removal throws, but registered is cleared below either way.
                shape = null;
                body = null;
            }
            catch (Exception e){}

            // Runs only when registered, unlike onDisable's unconditional removal.
            RenderStats.simulation.removeController(this);
            registered = false;
        }
    }

    @Override
    public CollisionObject getCollisionObject()
    {
        return body;
    }

    @Override
    public CompoundShape getShape()
    {
        // After onRemove or onDetach this yields an empty shape, so the next createBody attaches a
        // body with no child shapes.
        if(shape == null)
            shape = new CompoundShape();

        return shape;
    }

    @Override
    public String getTypeName()
    {
        return "AreaTrigger";
    }

    @Override
    public ControllerType getType()
    {
        return ControllerType.AreaTrigger;
    }
}
