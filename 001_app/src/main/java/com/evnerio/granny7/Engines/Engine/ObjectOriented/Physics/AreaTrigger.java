package com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics;

import app.physics2.PhysicsSimulation;
import app.physics3.CollisionInfo;
import app.raycast.Toggleable;
import stats.RenderStats;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import inspector.Inspectable;

import java.io.Serializable;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import ghost.GhostBody;

import narrowphase.ContactManifold;
import narrowphase.ManifoldPoint;

import dynamics.PhysicsBody;
import dynamics.PhysicsShape;

import physicsworld.PhysicsWorld;
import physicsworld.WorldBase;

import linearmath.CompoundShape;
import linearmath.DefaultMotionState;
import linearmath.MotionState;

import collections.ManifoldList;

public class AreaTrigger extends PhysicsController implements Serializable, Toggleable
{
    @Inspectable
    public ExposableLayerReference layerReference = new ExposableLayerReference();

    public Vector3f velocity;
    public GhostBody body;
    public MotionState motionState;

    public boolean triggered;
    public int cachedCount;

    public PhysicsBody shape = new PhysicsBody();

    public boolean registered = false;

    public boolean rebuildPending = false;
    public Quat4f tempQuat = new Quat4f();

    public JAVARuntime.AreaTrigger runtimeTrigger;

    /**
     * While registered, the next onStart removes and re-adds the body.
     */
    @Override
    public void markDirty()
    {
        super.markDirty();
        rebuildPending = true;
    }

    @Override
    public void syncFromPhysics()
    {
        super.syncFromPhysics();

        // No body exists before createBody or after teardown.
        if(body == null)
            return;

        // Static transforms are never overwritten from the body.
        if(owner.transform.getMobility() != Transform.MobilityType.STATIC)
        {
            CompoundShape csShape = new CompoundShape();
            body.getWorldTransform(csShape);

            //Sync Position
            owner.transform.setPosition(csShape.position);

            //sync Rotation
            Quat4f rotation = new Quat4f();

            csShape.getRotation(rotation);
            owner.transform.setRotation(rotation);
        }
    }

    @Override
    public void removeFromWorld()
    {
        super.removeFromWorld();
        RenderStats.simulation.removeController(this);
        registered = false;
    }

    @Override
    public void destroyBody()
    {
        // Shape and body are nulled only if removal finished without an exception; registered is
        // cleared either way.
        if(registered)
        {
            WorldBase world = RenderStats.simulation.world;

            if(world != null)
            {
                try
                {
                    if (this.body instanceof PhysicsWorld)
                    {
                        world.removeObject((PhysicsWorld) this.body);
                        ((PhysicsWorld) this.body).dispose();
                    }
                    else
                        world.removeBody(this.body);

                    shape.dispose();
                    shape = null;
                    body = null;
                }
                catch (Exception e){}
            }

            RenderStats.simulation.removeController(this);
            registered = false;
        }

        super.destroyBody();
    }

    @Override
    public void onStart(GameObject owner)
    {
        super.onStart(owner);
        // Read again after syncBody, because syncBody can reset the shape for PhysicsWorld bodies.
        cachedCount = getShape().getCount();

        if(registered)
        {
            RenderStats.updateCount++;
            RenderStats.totalCount += getShape().getCount();
            syncBody();
            cachedCount = getShape().getCount();

            // Rebuild by removing and re-adding the body. A failed removal is only logged so the
            // re-add is still tried; a failed re-add sets rebuildPending again so the next onStart
            // retries.
            if(rebuildPending)
            {
                rebuildPending = false;

                if(body == null)
                    return;

                if(shape != null)
                    shape.reset();

                if(body instanceof PhysicsWorld)
                {
                    try
                    {
                        RenderStats.simulation.world.removeObject((PhysicsWorld) body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        RenderStats.simulation.world.addObject((PhysicsWorld) body);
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
                        RenderStats.simulation.world.removeBody(body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        RenderStats.simulation.world.addBody(body);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        rebuildPending = true;
                    }
                }
            }
        }

        // Covers the first start and any start after removeFromWorld, destroyBody or onDetach
        // cleared registered: a fresh body is built then.
        if(!registered)
        {
            createBody();
            registered = true;
        }
    }

    public final void createBody()
    {
        CompoundShape csShape = new CompoundShape();
        csShape.clear();

        try
        {
            //Sync Position
            csShape.position.set(owner.transform.getPosition().toVector3f());

            //Sync Rotation
            csShape.setRotation(owner.transform.getRotation().multiply(tempQuat));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //then setup the body
        this.motionState = new DefaultMotionState(csShape);
        // Starts at zero; syncBody applies it to PhysicsWorld bodies.
        this.velocity = new Vector3f(0.0f, 0.0f, 0.0f);

        this.body = new GhostBody();
        this.body.setWorldTransform(csShape);
        this.body.setFlags(4);
        this.body.setShape(getShape());
        this.body.setController(this); //setging the controller
        this.body.setGroup(5);
        this.body.setLayer(layerReference.getLayerColor());
        this.body.setOverlapListener(new GhostBody.OverlapListener()
        {
            @Override
            public void onOverlap(GhostBody ghostObject, ManifoldList<ContactManifold> manifolds)
            {
                //perform the trigger logic
                PhysicsController ghostController = (PhysicsController) ghostObject.getController();

                // Overlaps with objects that have no controller are ignored.
                if(ghostController == null)
                    return;

                float forgivingDepth = 0.0f;

                // character bodies get a small depth tolerance
                if (ghostController instanceof Characterbody)
                    forgivingDepth = 0.05f;

                CollisionInfo info = PhysicsSimulation.createContact(AreaTrigger.this, ghostController);

                // Nothing is recorded when createContact returns null.
                if(info == null)
                    return;

                boolean isFirstPoint = true;

                for(int i = 0; i < manifolds.size(); i++)
                {
                    ContactManifold manifold = manifolds.get(i);

                    float factor = 1.0f;

                    // Sign flips when the manifold lists this trigger's own body, so stored
                    // normals and local points keep one orientation whichever body the pair starts
                    // with.
                    if(manifold.getBody() == body)
                        factor = -1.0f;

                    for(int j = 0; j < manifold.getPointCount(); j++)
                    {
                        ManifoldPoint p = manifold.getPoint(j);

                        // Only points shallower than forgivingDepth are recorded. For a
                        // Characterbody a point of depth 0.03 counts (0.03 < 0.05); for any other
                        // controller depth must be below zero.
                        if(p.getDepth() < forgivingDepth)
                        {
                            Vector3f localSurfacePoint = p.localPoint;
                            Vector3f worldSurfacePoint = p.worldPoint;
                            float penetration = p.penetration;

                            PhysicsShape otherShape = p.shape;

                            Collider otherCollider = null;

                            if(otherShape != null)
                                otherCollider = (Collider) otherShape.getOwner();

                            // The first qualifying point fills the header fields of info; every
                            // later one is appended to info.contacts. If no point qualifies, info
                            // keeps whatever createContact returned.
                            if(isFirstPoint)
                            {
                                isFirstPoint = false;

                                info.normal.set(localSurfacePoint);
                                info.normal.scaleInPlace(factor);

                                info.position.set(worldSurfacePoint);
                                info.penetration = penetration;
                                info.restitution = p.getDepth();

                                info.collider = otherCollider;
                            }
                            else
                            {
                                CollisionInfo.ContactPoint contact = new CollisionInfo.ContactPoint();
                                contact.localPoint.set(localSurfacePoint);
                                contact.localPoint.scaleInPlace(factor);

                                contact.worldPoint.set(worldSurfacePoint);
                                contact.impulse = penetration;
                                contact.depth = p.getDepth();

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

        // The body joins the world before the controller joins the simulation; onStart sets
        // registered afterwards.
        simulation.world.addBody(this.body);
        simulation.addController(this);
    }

    public void syncBody()
    {
        if(owner.transform.getMobility() != Transform.MobilityType.STATIC)
        {
            if (body instanceof PhysicsWorld)
            {
                try
                {
                    shape.reset();
                    shape.setVelocity(0.0f, velocity);
                }
                catch (Exception e)
                {
                }

                ((PhysicsWorld) body).setVelocity(0.0f, velocity);
                ((PhysicsWorld) body).rebuild();
            }

            // setWorldTransform is called only when position or rotation actually differs from the
            // body.
            boolean needsSync = false;

            //ultimately where we seek that the position is synced
            CompoundShape csShape = new CompoundShape();
            body.getWorldTransform(csShape);

            Vector3 newPos = owner.transform.getPosition();

            if(!newPos.isEqualTo(csShape.position))
            {
                needsSync = true;

                csShape.position.x = newPos.getX();
                csShape.position.y = newPos.getY();
                csShape.position.z = newPos.getZ();
            }

            Quaternion newRot = owner.transform.getRotation();

            //ultimately where we seek that the rotation is synced

            Quat4f rot = new Quat4f();
            csShape.getRotation(rot);

            // If setting the rotation throws, needsSync may already be true, so the new position
            // is still applied with the body's previous rotation.
            if(!newRot.matches(rot))
            {
                try
                {
                    needsSync = true;
                    csShape.setRotation(newRot.multiply(tempQuat));
                }
                catch (Exception e) { }
                catch (AssertionError ae){}
            }

            //finally apply
            if (needsSync)
                body.setWorldTransform(csShape);
        }

        // Runs for every mobility, so layer changes also reach static triggers.
        body.setLayer(layerReference.getLayerColor());
    }

    @Override
    public JAVARuntime.AreaTrigger getRuntime()
    {
        // Created once and reused on later calls.
        if(runtimeTrigger == null)
            runtimeTrigger = new JAVARuntime.AreaTrigger(this);

        return runtimeTrigger;
    }

    /**
     * Enabled means the body is currently registered with the simulation.
     */
    @Override
    public boolean isEnabled()
    {
        return registered;
    }

    @Override
    public PhysicsController clone()
    {
        // Only the layer reference is copied; body, shape and registration are built when the
        // clone's onStart runs.
        AreaTrigger clone = new AreaTrigger();

        clone.layerReference = layerReference.clone();

        return clone;
    }

    @Override
    public void onDetach(GameObject removeFrom)
    {
        super.onDetach(removeFrom);

        if(registered)
        {
            try
            {
                if(body instanceof PhysicsWorld)
                {
                    RenderStats.simulation.world.removeObject((PhysicsWorld) body);
                    ((PhysicsWorld) body).dispose();
                }
                else
                    RenderStats.simulation.world.removeBody(body);

                shape.dispose();
                shape = null;
                body = null;
            }
            catch (Exception e){}

            RenderStats.simulation.removeController(this);
            registered = false;
        }
    }

    @Override
    public GhostBody getBody()
    {
        return body;
    }

    /**
     * Recreated lazily because teardown sets shape to null, so callers never receive null here.
     */
    @Override
    public PhysicsBody getShape()
    {
        if(shape == null)
            shape = new PhysicsBody();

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
