/*
 * Runs a JBullet dynamics world for the engine's PhysicsController objects and turns its results
 * back into per-controller collision data. Controllers enter and leave through addController and
 * removeController, which guard the three controller lists with the addedControllers lock. Each
 * frame, stepSimulation refreshes the layer filter from the World settings and steps the world in
 * one of two simulation modes. It then copies manifold contacts into each controller's
 * CollisionInfo through createContactFull and removes bodies whose game object is gone. The pair
 * filter built in the constructor and the layered dispatcher decide which pairs collide, while two
 * tick callbacks reapply stored forces and zero frozen velocity axes during each step.
 */
package app.physics2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.Settings.PhysicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Vector3f;

import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.physics3.CollisionInfo;

import timing2.FrameTimer;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.GhostPairCallback;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.InternalTickCallback;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.util.ObjectArrayList;

public class PhysicsSimulation {
    public int lastStepCount = -1;
    /**
     * Controllers still checked each frame for a destroyed game object; addController appends here
     * and to controllers, and applyRemovals prunes it.
     */
    public final List<PhysicsController> addedControllers = new ArrayList<>();
    /**
     * Every registered controller; the contains checks on this list make addController ignore
     * duplicates and removeController ignore unknown entries.
     */
    public final List<PhysicsController> controllers = new ArrayList<>();
    /**
     * Queue of controllers to drop, filled by syncBodiesToWorld or attachToWorld and emptied by
     * applyRemovals; addController and removeController both take a controller back out of it.
     */
    public final List<PhysicsController> removedControllers = new ArrayList<>();
    /**
     * Built once in the constructor from the four parts below; stepWorld steps it and
     * updateContacts reads the manifolds of its dispatcher.
     */
    public final ListeningDynamicsWorld world;

    /**
     * Holds the DbvtBroadphase; its overlapping pair cache receives the ghost pair callback.
     */
    public BroadphaseInterface collisionConfig;
    /**
     * Holds the configuration that carries the pair filter; it is passed both to the layered
     * dispatcher and to the world.
     */
    public FilteredCollisionConfiguration dispatcher;
    /**
     * Holds the LayeredCollisionDispatcher that pairs the configuration with the layer filter's
     * collisionFilter.
     */
    public Dispatcher broadphase;
    public ConstraintSolver solver;
    /**
     * Constructing it bumps the static reset counter of CollisionLayerSync, so every other
     * instance also rebuilds on its next updateLayers.
     */
    public CollisionLayerSync layerFilter;


    public PhysicsSimulation() {
        collisionConfig = new DbvtBroadphase();

        dispatcher = new FilteredCollisionConfiguration();
        // The filter sees the controllers stored as user pointers; a body without one is never
        // rejected here, because instanceof is false on null.
        dispatcher.setPairFilter(new PairFilter() {
            @Override
            public boolean needsCollision(CollisionObject obA, CollisionObject obB) {
                PhysicsController a = (PhysicsController) obA.getUserPointer();
                PhysicsController b = (PhysicsController) obB.getUserPointer();
                // Two static bodies never collide with each other.
                if (a instanceof Staticbody && b instanceof Staticbody) {
                    return false;
                }
                // AreaTrigger, Characterbody and ForceField reject their own kind and each other,
                // and the same three kinds appear in every branch, so swapping a and b gives the
                // same answer; e.g. a trigger and a character give false, a trigger and a
                // controller of none of these kinds give true.
                if (a instanceof AreaTrigger) {
                    if (b instanceof AreaTrigger) return false;
                    if (b instanceof Characterbody) return false;
                    if (b instanceof ForceField) return false;
                } else if (a instanceof Characterbody) {
                    if (b instanceof Characterbody) return false;
                    if (b instanceof AreaTrigger) return false;
                    if (b instanceof ForceField) return false;
                } else if (a instanceof ForceField) {
                    if (b instanceof ForceField) return false;
                    if (b instanceof Characterbody) return false;
                    if (b instanceof AreaTrigger) return false;
                }
                return true;
            }
        });

        layerFilter = new CollisionLayerSync();
        // The dispatcher filters with the same collisionFilter object that updateLayers resets and
        // refills, so layer changes take effect without rebuilding the dispatcher.
        broadphase = new LayeredCollisionDispatcher(dispatcher, layerFilter.collisionFilter);
        solver = new SequentialImpulseConstraintSolver();

        // Passed as the LayeredCollisionDispatcher, the DbvtBroadphase, the solver and the
        // filtered configuration, in that order.
        world = new ListeningDynamicsWorld(broadphase, collisionConfig, solver, dispatcher);
        world.setDebugDrawer(null);

        // JBullet's GhostPairCallback keeps ghost objects' own overlap lists in step with the
        // broadphase pair cache, which ghost-based queries rely on.
        collisionConfig.getOverlappingPairCache().setInternalGhostPairCallback(new GhostPairCallback());


        /* Zeroes the frozen linear and angular velocity axes of touching bodies */
        world.setInternalTickCallback(new InternalTickCallback() {

            // Reused for every manifold and for both bodies, so the callback allocates nothing per
            // tick; each vector is read, changed and written back before its next use.
            public final Vector3f scratchPosition = new Vector3f();
            public final Vector3f scratchRotation = new Vector3f();

            @Override
            public void internalTick(DynamicsWorld dynamicsWorld, float timeStep) {
                Dispatcher manifolds = dynamicsWorld.getDispatcher();
                int manifoldCount = manifolds.getNumManifolds();
                for (int i = 0; i < manifoldCount; i++) {
                    PersistentManifold m = manifolds.getManifoldByIndexInternal(i);
                    // a and b stay null unless the body is a RigidBody with a controller, so
                    // non-rigid collision objects are never changed below.
                    PhysicsController b = null;
                    RigidBody objA = null;
                    PhysicsController a;
                    try {
                        CollisionObject obj = (CollisionObject) m.getBody0();
                        if (obj instanceof RigidBody) {
                            objA = (RigidBody) obj;
                            a = (PhysicsController) obj.getUserPointer();
                        } else {
                            a = null;
                            objA = null;
                        }
                    } catch (Exception e) {
                        // A failed cast, for example a user pointer that is not a
                        // PhysicsController, is printed and leaves that side null, so the other
                        // body is still processed.
                        e.printStackTrace();
                        a = null;
                    }

                    RigidBody objB = null;
                    try {
                        CollisionObject obj = (CollisionObject) m.getBody1();
                        if (obj instanceof RigidBody) {
                            objB = (RigidBody) obj;
                            b = (PhysicsController) objB.getUserPointer();
                        } else {
                            objB = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Only penetrating points count: a negative distance means overlap, so a
                    // manifold whose points are merely close leaves both bodies unchanged.
                    boolean touching = false;
                    for (int j = 0; j < m.getNumContacts(); j++) {
                        ManifoldPoint c = m.getContactPoint(j);
                        if (c.getDistance() < 0) {
                            touching = true;
                            break;
                        }
                    }

                    if (touching) {
                        if (a != null) {
                            Freeze freezeA = a.getFreeze();
                            if (freezeA != null) {
                                Vector3f v = scratchPosition;
                                objA.getLinearVelocity(v);
                                // Each frozen axis is zeroed and the others kept, e.g. with PY
                                // frozen a linear velocity of (1, -9.8, 0) becomes (1, 0, 0); the
                                // angular axes follow the R flags the same way.
                                v.x = freezeA.PX ? 0 : v.x;
                                v.y = freezeA.PY ? 0 : v.y;
                                v.z = freezeA.PZ ? 0 : v.z;
                                objA.setLinearVelocity(v);
                                Vector3f r = scratchRotation;
                                objA.getAngularVelocity(r);
                                r.x = freezeA.RX ? 0 : r.x;
                                r.y = freezeA.RY ? 0 : r.y;
                                r.z = freezeA.RZ ? 0 : r.z;
                                objA.setAngularVelocity(r);
                            }
                        }
                        // Body B gets the same treatment with its own Freeze flags, even when A
                        // was skipped.
                        if (b != null) {
                            Freeze freezeB = b.getFreeze();
                            if (freezeB != null) {
                                Vector3f v = scratchPosition;
                                objB.getLinearVelocity(v);
                                v.x = freezeB.PX ? 0 : v.x;
                                v.y = freezeB.PY ? 0 : v.y;
                                v.z = freezeB.PZ ? 0 : v.z;
                                objB.setLinearVelocity(v);
                                Vector3f r = scratchRotation;
                                objB.getAngularVelocity(r);
                                r.x = freezeB.RX ? 0 : r.x;
                                r.y = freezeB.RY ? 0 : r.y;
                                r.z = freezeB.RZ ? 0 : r.z;
                                objB.setAngularVelocity(r);
                            }
                        }
                    }
                }
            }
        }, null);

        /* Every sub-step starts with the force each rigid body was given for the frame: JBullet
           clears forces after each step, and a frame longer than 1 / step rate takes several */
        world.setPreTickCallback(new InternalTickCallback() {
            @Override
            public void internalTick(DynamicsWorld dynamicsWorld, float timeStep) {
                ObjectArrayList<CollisionObject> bodies = dynamicsWorld.getCollisionObjectArray();
                for (int i = 0; i < bodies.size(); i++) {
                    CollisionObject body = bodies.getQuick(i);
                    // Only bodies whose user pointer is a Rigidbody controller get its stored
                    // force, and their collision object is cast to RigidBody for that.
                    if (body.getUserPointer() instanceof Rigidbody) {
                        ((RigidBody) body).applyCentralForce(((Rigidbody) body.getUserPointer()).force);
                    }
                }
            }
        });
    }


    /**
     * The list changes happen under the addedControllers lock, which stepSimulation and
     * attachToWorld also take before touching the lists.
     */
    public void addController(PhysicsController controller) {
        Objects.requireNonNull(controller, "Physics controller can't be null");

        synchronized (addedControllers) {
            // A controller that is already registered is ignored, so adding it twice does not
            // duplicate it in either list.
            if (controllers.contains(controller)) {
                return;
            }

            addedControllers.add(controller);
            controllers.add(controller);
            // Taking the controller out of a pending removal keeps applyRemovals from dropping it
            // right after it was re-added.
            removedControllers.remove(controller);
        }
    }

    /**
     * Same as createContactWithMargin with margin 0: penetration becomes 0, and a new info gets a
     * zero normal and a zero position.
     */
    public static CollisionInfo createContact(PhysicsController me, PhysicsController other) {
        return createContactWithMargin(me, other, 0);
    }

    /**
     * The margin is stored as the penetration depth; no point or normal is given, so an existing
     * info keeps its previous normal and position.
     */
    public static CollisionInfo createContactWithMargin(PhysicsController me, PhysicsController other, float margin) {
        return createContactFull(me, other, null, 0, null, margin);
    }

    public static CollisionInfo createContactFull(PhysicsController me, PhysicsController other, Vector3f localPoint, float localMod, Vector3f worldPoint, float depth) {
        // The info is looked up by the other controller's game object, so repeated calls for the
        // same pair reuse and overwrite one entry instead of adding another.
        CollisionInfo infoA = me.getCollisionInfo(other.gameObject);

        if (infoA == null) {
            infoA = new CollisionInfo();
            infoA.other = other.gameObject;
            me.addCollisionInfo(infoA);
        }

        // The controller is set on every call, also for a reused info.
        infoA.controller = other;

        // The normal becomes localPoint times localMod, copied in place when the info already has
        // one; e.g. (0, 1, 0) with localMod -1 gives (0, -1, 0) for the second body of a pair.
        if (localPoint != null) {
            if (infoA.normal == null)
                infoA.normal = new Vector3(localPoint);
            else
                infoA.normal.set(localPoint);
            infoA.normal.multiplyLocal(localMod);
        } else if (infoA.normal == null)
            infoA.normal = new Vector3();

        // The position is copied from worldPoint as given; without one, a previous position is
        // kept and only a missing one becomes a zero vector.
        if (worldPoint != null) {
            if (infoA.position != null) {
                infoA.position.set(worldPoint);
            } else
                infoA.position = new Vector3(worldPoint);
        } else if (infoA.position == null)
            infoA.position = new Vector3();

        // Whatever the caller passes as depth is stored here, replacing the previous value.
        infoA.penetration = depth;
        return infoA;
    }

    /**
     * For each manifold whose two bodies both have controllers, fills a CollisionInfo on each
     * side: the first qualifying point sets the info's own fields through createContactFull, and
     * further points of that manifold are appended to its contacts list.
     */
    public final void updateContacts() {
        Dispatcher manifolds = world.getDispatcher();
        for (int i = 0; i < manifolds.getNumManifolds(); i++) {
            PersistentManifold m = manifolds.getManifoldByIndexInternal(i);
            CollisionObject objA = (CollisionObject) m.getBody0();
            CollisionObject objB = (CollisionObject) m.getBody1();


            PhysicsController a = (PhysicsController) objA.getUserPointer();
            PhysicsController b = (PhysicsController) objB.getUserPointer();


            // Collision objects without a controller are skipped.
            if (a == null || b == null) {
                continue;
            }


            // A pair involving a character counts points up to 0.05 apart, e.g. a distance of 0.03
            // between a character and a wall is reported, while two non-character controllers need
            // a negative distance.
            float margin = a instanceof Characterbody || b instanceof Characterbody ? 0.05f : 0;

            // Reset for each manifold, so the first counted point of each manifold starts a fresh
            // contacts list on both infos.
            CollisionInfo infoA = null;
            CollisionInfo infoB = null;
            for (int j = 0; j < m.getNumContacts(); j++) {
                ManifoldPoint c = m.getContactPoint(j);
                if (c.getDistance() < margin) {

                    // The point's world normal on B is passed as the info's normal, and its world
                    // position on A as the position.
                    Vector3f contactLocPoint = c.normalWorldOnB;
                    Vector3f contactWorldPoint = c.positionWorldOnA;
                    // The applied impulse is what createContactFull receives as depth, so it ends
                    // up in penetration, while the raw distance goes to restitution and to each
                    // ContactPoint's depth.
                    float impulse = c.appliedImpulse;
                    Collider colliderA = ContactShapes.colliderOf(objA, c.index0);
                    Collider colliderB = ContactShapes.colliderOf(objB, c.index1);

                    /* colliderA should end up as the collider owned by b */
                    boolean ownedByB;
                    // The order is kept when A's collider belongs to b; otherwise the colliders
                    // are swapped, then swapped back if the new colliderA belongs to a. E.g. when
                    // neither owner test matches, or a game object is destroyed, infoA ends up
                    // with body B's collider and infoB with body A's.
                    if (colliderA != null && colliderA.gameObject != null && !colliderA.gameObject.isDestroyed() && colliderA.gameObject.owner == b.gameObject) {
                        ownedByB = true;
                    } else {
                        ownedByB = false;
                        Collider t = colliderB;
                        colliderB = colliderA;
                        colliderA = t;
                    }
                    if (!ownedByB && colliderA != null && colliderA.gameObject != null && !colliderA.gameObject.isDestroyed() && colliderA.gameObject.owner == a.gameObject) {
                        Collider z = colliderB;
                        colliderB = colliderA;
                        colliderA = z;
                    }

                    // On the first point of the manifold, whatever is left in the contacts list is
                    // cleared, so the list only carries the second and later points.
                    if (infoA == null) {
                        infoA = createContactFull(a, b, contactLocPoint, 1, contactWorldPoint, impulse);
                        infoA.restitution = c.getDistance();
                        infoA.contacts.clear();
                        infoA.collider = colliderA;
                    } else {
                        CollisionInfo.ContactPoint contactPoint = new CollisionInfo.ContactPoint();
                        contactPoint.localPoint.set(contactLocPoint);
                        contactPoint.worldPoint.set(contactWorldPoint);
                        contactPoint.impulse = impulse;
                        contactPoint.depth = c.getDistance();
                        contactPoint.collider = colliderA;
                        infoA.contacts.add(contactPoint);
                    }

                    if (infoB == null) {
                        // localMod -1 points b's normal opposite to a's, so each side sees it from
                        // its own point of view.
                        infoB = createContactFull(b, a, contactLocPoint, -1, contactWorldPoint, impulse);
                        infoB.restitution = c.getDistance();
                        infoB.contacts.clear();
                        infoB.collider = colliderB;
                    } else {
                        CollisionInfo.ContactPoint contactPoint = new CollisionInfo.ContactPoint();
                        contactPoint.localPoint.set(contactLocPoint);
                        // Extra points for b get the same flipped normal.
                        contactPoint.localPoint.multiplyLocal(-1);
                        contactPoint.worldPoint.set(contactWorldPoint);
                        contactPoint.impulse = impulse;
                        contactPoint.depth = c.getDistance();
                        contactPoint.collider = colliderB;
                        infoB.contacts.add(contactPoint);
                    }
                }
            }
        }
    }

    /**
     * Drops the controller from all three lists at once under the lock rather than queuing it; an
     * unknown controller is ignored.
     */
    public void removeController(PhysicsController c) {
        Objects.requireNonNull(c, "Physics controller can't be null");

        synchronized (addedControllers) {
            if (!controllers.contains(c)) {
                return;
            }
            addedControllers.remove(c);
            controllers.remove(c);
            removedControllers.remove(c);
        }
    }

    /**
     * Not synchronized itself: both callers hold the addedControllers and removedControllers locks
     * around it. Removing from addedControllers stops later frames from checking the controller
     * again.
     */
    public final void applyRemovals() {
        addedControllers.removeAll(removedControllers);
        controllers.removeAll(removedControllers);
        removedControllers.clear();
    }

    /**
     * World steps taken by the last ForceReSimulation frame; SlowDown frames leave it unchanged.
     */
    public int substepCount;

    /**
     * Removes the collision object of every controller whose game object is null or destroyed and
     * queues the controller for applyRemovals; the caller holds both list locks.
     */
    public final void syncBodiesToWorld() {
        // Caching the size works because the loop only appends to removedControllers.
        for (int i = 0, n = addedControllers.size(); i < n; i++) {
            PhysicsController c = addedControllers.get(i);
            if (c.gameObject == null || c.gameObject.isDestroyed()) {
                if (c.getCollisionObject() != null) {
                    // Rigid bodies go through removeRigidBody so the world drops them from its
                    // rigid body list as well as from its collision objects.
                    if (c.getCollisionObject() instanceof RigidBody) {
                        world.removeRigidBody((RigidBody) c.getCollisionObject());
                    } else {
                        world.removeCollisionObject(c.getCollisionObject());
                    }
                }
                removedControllers.add(c);
            }
        }
    }

    /**
     * Refreshes the layer filter from the world settings, then prunes destroyed controllers under
     * both locks, taken in the same order stepSimulation uses.
     */
    public void attachToWorld(World world) {
        layerFilter.updateLayers(world);
        synchronized (addedControllers) {
            synchronized (removedControllers) {
                for (int i = 0, n = addedControllers.size(); i < n; i++) {
                    PhysicsController c = addedControllers.get(i);
                    // A destroyed controller with a collision object only has that object removed
                    // from this.world and stays listed; one without a collision object is queued
                    // and dropped by applyRemovals below.
                    if (c.gameObject == null || c.gameObject.isDestroyed()) {
                        if (c.getCollisionObject() != null) {
                            if (c.getCollisionObject() instanceof RigidBody) {
                                // this.world is the physics world; the parameter of the same name
                                // is the engine World.
                                this.world.removeRigidBody((RigidBody) c.getCollisionObject());
                            } else {
                                this.world.removeCollisionObject(c.getCollisionObject());
                            }
                        } else {
                            removedControllers.add(c);
                        }
                    }
                }
                applyRemovals();
            }
        }
    }

    /**
     * maxSubSteps appears only in the profiler label; the world always receives 0 for it. sample
     * stays null when scripting is disabled.
     */
    public final void stepWorld(float timeStep, int maxSubSteps, float fixedTimeStep) {
        ProfilerSample sample = null;
        if (ScriptBridge.isEnabled()) {
            // E.g. a step of 0.016 with maxSubSteps 1 is looked up under "Step simulation 0.016
            // ^1".
            sample = ScriptBridge.find("Step simulation " + timeStep + " ^" + maxSubSteps);
        }
        // JBullet's DiscreteDynamicsWorld treats 0 substeps as variable stepping: one step of
        // exactly timeStep, with fixedTimeStep having no effect.
        this.world.stepSimulation(timeStep, 0, fixedTimeStep);
        ScriptBridge.apply(sample);
    }

    /**
     * Runs one frame: layers, then the world step chosen by simulation mode, then contacts, then
     * removals.
     */
    public void stepSimulation(World world) {
        float physicsTimeStep = FrameTimer.getPhysicsDelta();
        // A delta of zero or less, or of one second or more, skips the whole frame, contacts and
        // removals included.
        if (physicsTimeStep < 1f && physicsTimeStep > 0f) {
            /* Update layer filter masks and collision matrix */
            layerFilter.updateLayers(world);

            /* Perform simulation */
            PhysicsSettings settings = world.getPhysicsSettings();
            // Any other mode steps nothing, but contacts and removals below still run.
            switch (settings.getSimulationMode()) {
                case ForceReSimulation: {
                    /* An actual maximum timestep for simulating */
                    final float maxTimeStep = 1.0f / settings.getStepRate();

                    // A step rate of 0 makes maxTimeStep infinite in float division, so every
                    // frame then takes the single-step branch.
                    try {
                        /* Our simulation doesn't keep up with the current timestep */
                        if (physicsTimeStep > maxTimeStep) {
                            // e.g. delta 0.04 at step rate 60: scalar 2.4, three equal steps of
                            // about 0.0133. No step is a sliver: a step of a few microseconds turns
                            // the solver's push out of a resting contact into a launch.
                            final float scalar = physicsTimeStep / maxTimeStep;
                            /* How many steps with constant an equal timestep we must take to keep up with the current */
                            final int steps = (int) Math.ceil(scalar);
                            // Incremented per loop pass, so substepCount matches the steps
                            // actually started even if one of them throws.
                            substepCount = 0;

                            // E.g. delta 0.05 at step rate 30: maxTimeStep about 0.0333, scalar
                            // 1.5, two steps of 0.025.
                            final float ts = physicsTimeStep / steps;
                            for (int i = 0; i < steps; i++) {
                                substepCount++;
                                stepWorld(ts, 0, ts);
                            }
                        } else {
                            substepCount = 1;
                            // The delta is read again from FrameTimer rather than reusing
                            // physicsTimeStep.
                            final float cs = FrameTimer.getPhysicsDelta();
                            stepWorld(cs, 0, cs);
                        }
                    } catch (AssertionError e) {
                        // Errors from stepping are printed and the frame goes on, so contacts and
                        // removals below still run.
                        System.out.println("PhysicsSimulation error: assertion error");
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SlowDown: {
                    try {
                        physicsTimeStep = FrameTimer.getPhysicsDelta();
                        final float deltaTime = FrameTimer.getDeltaTime();
                        final float simulationMaxTimeStep = 1f / settings.getSlowDownRate();
                        if (deltaTime >= simulationMaxTimeStep) {
                            // The step is scaled to physicsDelta / (deltaTime × rate); e.g. both
                            // deltas 0.05 at slow-down rate 30 give 0.05 / 1.5 ≈ 0.0333, so on a
                            // slow frame the simulation falls behind real time instead of taking a
                            // longer step.
                            physicsTimeStep *= 1f / FrameTimer.getDeltaTime() / settings.getSlowDownRate();
                            stepWorld(physicsTimeStep, 1, simulationMaxTimeStep);
                        } else {
                            // Frames faster than 1 / rate step by the full physics delta.
                            stepWorld(physicsTimeStep, 0, physicsTimeStep);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // Contacts are read after all steps of this frame, so they reflect the manifolds left
            // by the last step.
            updateContacts();

            // Same lock order as attachToWorld, addedControllers then removedControllers.
            synchronized (addedControllers) {
                synchronized (removedControllers) {
                    syncBodiesToWorld();
                    applyRemovals();
                }
            }
        }
    }
}
