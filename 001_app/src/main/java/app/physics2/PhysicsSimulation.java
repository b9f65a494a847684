package app.physics2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.Settings.PhysicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Vector3f;

import app.scene.GameObjectUtils;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.physics3.CollisionInfo;

import app.core.FrameTimer;

import l.d_2;
import l.m_2;
import l.r_2;

import m.e_2;
import m.q_2;

import n.h_2;
import n.i_2;

import q.f_2;

import s.c_2;
import s.l_2;

/**
 * Owns the physics world and the controller registry. The addedControllers monitor guards all
 * three lists; when both locks are taken, addedControllers comes first, then removedControllers.
 */
public class PhysicsSimulation {
    public int lastStepCount = -1;
    /**
     * Controllers still synced each step; entries leave only through applyRemovals or
     * removeController.
     */
    public final List<PhysicsController> addedControllers = new ArrayList<>();
    public final List<PhysicsController> controllers = new ArrayList<>();
    /**
     * Controllers queued for dropping from addedControllers at the next applyRemovals.
     */
    public final List<PhysicsController> removedControllers = new ArrayList<>();
    public final q.b_2 world;

    public d_2 collisionConfig;
    public m.m_2 dispatcher;
    public r_2 broadphase;
    public c_2 solver;
    public CollisionLayerSync layerFilter;


    public PhysicsSimulation() {
        collisionConfig = new m_2();

        dispatcher = new m.m_2();
        // Pair filter: false skips the pair. Two static bodies never collide, and triggers,
        // character bodies and force fields never collide with each other or with their own kind;
        // every other pair, such as static with trigger, passes.
        dispatcher.c(new f.a_2() {
            @Override
            public boolean a(e_2 obA, e_2 obB) {
                // Both user objects are cast to PhysicsController, so any other user object throws
                // ClassCastException here.
                PhysicsController a = (PhysicsController) obA.z();
                PhysicsController b = (PhysicsController) obB.z();
                if (a instanceof Staticbody && b instanceof Staticbody) {
                    return false;
                }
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
        broadphase = new m.c_2(dispatcher, layerFilter.collisionFilter);
        solver = new l_2();

        world = new q.b_2(broadphase, collisionConfig, solver, dispatcher);
        world.s(null);

        collisionConfig.e().k(new q_2());


        /* Zeroes the frozen linear and angular velocity axes of touching bodies */
        world.S(new q.e_2() {

            // Scratch vectors reused for every body and for both sides of each manifold to avoid
            // allocating per callback; each is filled before use, so no value carries over.
            public final Vector3f scratchPosition = new Vector3f();
            public final Vector3f scratchRotation = new Vector3f();

            @Override
            public void a(q.c_2 body, float timeStep) {
                r_2 manifolds = body.i();
                int manifoldCount = manifolds.j();
                for (int i = 0; i < manifoldCount; i++) {
                    i_2 m = manifolds.h(i);
                    PhysicsController b = null;
                    f_2 objA = null;
                    PhysicsController a;
                    try {
                        e_2 obj = (e_2) m.d();
                        if (obj instanceof f_2) {
                            objA = (f_2) obj;
                            a = (PhysicsController) obj.z();
                        } else {
                            a = null;
                            objA = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        a = null;
                    }

                    f_2 objB = null;
                    try {
                        e_2 obj = (e_2) m.e();
                        if (obj instanceof f_2) {
                            objB = (f_2) obj;
                            b = (PhysicsController) objB.z();
                        } else {
                            objB = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // One point with a value below zero is enough to treat the pair as touching.
                    boolean touching = false;
                    for (int j = 0; j < m.i(); j++) {
                        h_2 c = m.h(j);
                        if (c.a() < 0) {
                            touching = true;
                            break;
                        }
                    }

                    if (touching) {
                        if (a != null) {
                            Freeze sam = a.getFreeze();
                            if (sam != null) {
                                // Read, zero the frozen axes, write back; unfrozen axes keep their
                                // value, e.g. PY set turns (1, 3, 2) into (1, 0, 2).
                                Vector3f v = scratchPosition;
                                objA.E0(v);
                                v.x = sam.PX ? 0 : v.x;
                                v.y = sam.PY ? 0 : v.y;
                                v.z = sam.PZ ? 0 : v.z;
                                objA.W0(v);
                                Vector3f r = scratchRotation;
                                objA.t0(r);
                                r.x = sam.RX ? 0 : r.x;
                                r.y = sam.RY ? 0 : r.y;
                                r.z = sam.RZ ? 0 : r.z;
                                objA.R0(r);
                            }
                        }
                        if (b != null) {
                            Freeze ssm = b.getFreeze();
                            if (ssm != null) {
                                Vector3f v = scratchPosition;
                                objB.E0(v);
                                v.x = ssm.PX ? 0 : v.x;
                                v.y = ssm.PY ? 0 : v.y;
                                v.z = ssm.PZ ? 0 : v.z;
                                objB.W0(v);
                                Vector3f r = scratchRotation;
                                objB.t0(r);
                                r.x = ssm.RX ? 0 : r.x;
                                r.y = ssm.RY ? 0 : r.y;
                                r.z = ssm.RZ ? 0 : r.z;
                                objB.R0(r);
                            }
                        }
                    }
                }
            }
        }, null);

        world.t(true);
        world.l0(false);
    }


    /**
     * Null throws NullPointerException. A controller already registered is ignored; otherwise it
     * is queued for syncing and any pending removal of it is cancelled.
     */
    public void addController(PhysicsController controller) {
        Objects.requireNonNull(controller, "Physics controller can't be null");

        synchronized (addedControllers) {
            if (controllers.contains(controller)) {
                return;
            }

            addedControllers.add(controller);
            controllers.add(controller);
            removedControllers.remove(controller);
        }
    }

    /**
     * Zero-depth contact with no points: an existing info keeps its normal and position, a new one
     * gets zero vectors.
     */
    public static CollisionInfo createContact(PhysicsController me, PhysicsController other) {
        return createContactWithMargin(me, other, 0);
    }

    public static CollisionInfo createContactWithMargin(PhysicsController me, PhysicsController other, float margin) {
        return createContactFull(me, other, null, 0, null, margin);
    }

    /**
     * Finds or creates the info that me keeps for other's game object, so repeated contacts with
     * the same object update one instance. The normal is localPoint scaled by localMod, e.g. (0,
     * 1, 0) with -1 gives (0, -1, 0); a null point leaves the earlier value. The depth argument is
     * stored as penetration.
     */
    public static CollisionInfo createContactFull(PhysicsController me, PhysicsController other, Vector3f localPoint, float localMod, Vector3f worldPoint, float depth) {
        CollisionInfo infoA = me.getCollisionInfo(other.gameObject);

        if (infoA == null) {
            infoA = new CollisionInfo();
            infoA.other = other.gameObject;
            me.addCollisionInfo(infoA);
        }

        infoA.controller = other;

        if (localPoint != null) {
            if (infoA.normal == null)
                infoA.normal = new Vector3(localPoint);
            else
                infoA.normal.set(localPoint);
            infoA.normal.scaleInPlace(localMod);
        } else if (infoA.normal == null)
            infoA.normal = new Vector3();

        if (worldPoint != null) {
            if (infoA.position != null) {
                infoA.position.set(worldPoint);
            } else
                infoA.position = new Vector3(worldPoint);
        } else if (infoA.position == null)
            infoA.position = new Vector3();

        infoA.penetration = depth;
        return infoA;
    }

    /**
     * Turns the world's manifolds into CollisionInfo on both controllers of each pair. The first
     * qualifying point of a manifold fills the info's own fields; later points are appended as
     * ContactPoint entries.
     */
    public final void updateContacts() {
        r_2 manifolds = world.i();
        for (int i = 0; i < manifolds.j(); i++) {
            i_2 m = manifolds.h(i);
            e_2 objA = (e_2) m.d();
            e_2 objB = (e_2) m.e();


            PhysicsController a = (PhysicsController) objA.z();
            PhysicsController b = (PhysicsController) objB.z();


            // Pairs missing a controller on either side produce no contact info.
            if (a == null || b == null) {
                continue;
            }


            // Pairs with a character body also report near misses: a point at 0.03 counts for them
            // but not for other pairs.
            float margin = a instanceof Characterbody || b instanceof Characterbody ? 0.05f : 0;

            CollisionInfo latA = null;
            CollisionInfo latB = null;
            for (int j = 0; j < m.i(); j++) {
                h_2 c = m.h(j);
                if (c.a() < margin) {

                    Vector3f contactLocPoint = c.e;
                    Vector3f contactWorldPoint = c.d;
                    float depth = c.p;
                    Collider colliderA = null;
                    if (c.f != null) {
                        colliderA = (Collider) c.f.j();
                    }
                    Collider colliderB = null;
                    if (c.g != null) {
                        colliderB = (Collider) c.g.j();
                    }

                    /* colliderA should end up as the collider owned by b */
                    boolean ownedByB;
                    if (colliderA != null && GameObjectUtils.isAlive(colliderA.gameObject) && colliderA.gameObject.owner == b.gameObject) {
                        ownedByB = true;
                    } else {
                        ownedByB = false;
                        Collider t = colliderB;
                        colliderB = colliderA;
                        colliderA = t;
                    }
                    // If the collider now in colliderA belongs to a, swap back, leaving a's
                    // collider in colliderB for b's info.
                    if (!ownedByB && colliderA != null && GameObjectUtils.isAlive(colliderA.gameObject) && colliderA.gameObject.owner == a.gameObject) {
                        Collider z = colliderB;
                        colliderB = colliderA;
                        colliderA = z;
                    }

                    // The info object is reused across steps, so the first point clears the
                    // contact points kept from the previous step.
                    if (latA == null) {
                        latA = createContactFull(a, b, contactLocPoint, 1, contactWorldPoint, depth);
                        latA.depth = c.a();
                        latA.contactPoints.clear();
                        latA.collider = colliderA;
                    } else {
                        CollisionInfo.ContactPoint contactPoint = new CollisionInfo.ContactPoint();
                        contactPoint.localPoint.set(contactLocPoint);
                        contactPoint.worldPoint.set(contactWorldPoint);
                        contactPoint.impulse = depth;
                        contactPoint.depth = c.a();
                        contactPoint.collider = colliderA;
                        latA.contactPoints.add(contactPoint);
                    }

                    if (latB == null) {
                        // b's view uses localMod -1, so its normal points opposite to a's.
                        latB = createContactFull(b, a, contactLocPoint, -1, contactWorldPoint, depth);
                        latB.depth = c.a();
                        latB.contactPoints.clear();
                        latB.collider = colliderB;
                    } else {
                        CollisionInfo.ContactPoint contactPoint = new CollisionInfo.ContactPoint();
                        contactPoint.localPoint.set(contactLocPoint);
                        // Flipped like the normal of b's first point.
                        contactPoint.localPoint.scaleInPlace(-1);
                        contactPoint.worldPoint.set(contactWorldPoint);
                        contactPoint.impulse = depth;
                        contactPoint.depth = c.a();
                        contactPoint.collider = colliderB;
                        latB.contactPoints.add(contactPoint);
                    }
                }
            }
        }
    }

    /**
     * Null throws NullPointerException; an unregistered controller is ignored. Removal from all
     * lists takes effect at once, under the same lock as addController.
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
     * Callers in this class hold both list locks; calling without them can race addController and
     * removeController.
     */
    public final void applyRemovals() {
        addedControllers.removeAll(removedControllers);
        removedControllers.clear();
    }

    public int substepCount;

    /**
     * For every controller whose game object is no longer alive, takes its collision object out of
     * the world and queues the controller; live ones with a body update their transform. The
     * cached size holds because only removedControllers grows here. Needs both locks and an
     * applyRemovals afterwards.
     */
    public final void syncBodiesToWorld() {
        for (int i = 0, n = addedControllers.size(); i < n; i++) {
            PhysicsController c = addedControllers.get(i);
            if (!GameObjectUtils.isAlive(c.gameObject)) {
                if (c.getCollisionObject() != null) {
                    if (c.getCollisionObject() instanceof f_2) {
                        world.O((f_2) c.getCollisionObject());
                    } else {
                        world.q(c.getCollisionObject());
                    }
                }
                removedControllers.add(c);
            } else {
                if (c.getCollisionObject() != null) {
                    c.gameObject.getTransform().update();
                }
            }
        }
    }

    /**
     * Rebuilds layers first, then handles destroyed controllers. Only those without a collision
     * object are queued; those with one have it taken out of the world but stay in
     * addedControllers.
     */
    public void attachToWorld(World world) {
        layerFilter.updateLayers(world);
        synchronized (addedControllers) {
            synchronized (removedControllers) {
                for (int i = 0, n = addedControllers.size(); i < n; i++) {
                    PhysicsController c = addedControllers.get(i);
                    if (GameObjectUtils.isNullOrDestroyed(c.gameObject)) {
                        if (c.getCollisionObject() != null) {
                            if (c.getCollisionObject() instanceof f_2) {
                                this.world.O((f_2) c.getCollisionObject());
                            } else {
                                this.world.q(c.getCollisionObject());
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
     * maxSubSteps appears only in the profiler label; the world always receives 0 for it. pm stays
     * null when scripting is disabled.
     */
    public final void stepWorld(float timeStep, int maxSubSteps, float fixedTimeStep) {
        ProfilerSample pm = null;
        if (ScriptBridge.isEnabled()) {
            pm = ScriptBridge.find("Step simulation " + timeStep + " ^" + maxSubSteps);
        }
        this.world.W(timeStep, 0, fixedTimeStep);
        ScriptBridge.apply(pm);
    }

    /**
     * Deltas outside (0, 1) skip the whole frame, including contacts and body sync.
     */
    public void stepSimulation(World world) {
        float physicsTimeStep = FrameTimer.getPhysicsDelta();
        if (physicsTimeStep < 1f && physicsTimeStep > 0f) {
            /* Update layer filter masks and collision matrix */
            layerFilter.updateLayers(world);

            /* Perform simulation */
            PhysicsSettings settings = world.getPhysicsSettings();
            switch (settings.getSimulationMode()) {
                case ForceReSimulation: {
                    /* An actual maximum timestep for simulating */
                    final float maxTimeStep = 1.0f / settings.getStepRate();

                    try {
                        /* Our simulation doesn't keep up with the current timestep */
                        if (physicsTimeStep > maxTimeStep) {
                            // e.g. delta 0.04 at step rate 60: scalar 2.4, two steps of 0.02, then
                            // a final step of 0.02 * 0.4 = 0.008; substepCount ends at 3.
                            final float scalar = physicsTimeStep / maxTimeStep;
                            /* How many steps with constant an equal timestep we must take to keep up with the current */
                            final int steps = (int) scalar;
                            substepCount = 0;

                            final float ts = physicsTimeStep / steps;
                            for (int i = 0; i < steps; i++) {
                                substepCount++;
                                stepWorld(ts, 0, ts);
                            }
                            // A whole scalar still ends with a final step of zero length.
                            final float lastTimeCustomTimeStep = ts * (scalar - steps);
                            substepCount++;

                            stepWorld(lastTimeCustomTimeStep, 0, lastTimeCustomTimeStep);
                        } else {
                            substepCount = 1;
                            final float cs = FrameTimer.getPhysicsDelta();
                            stepWorld(cs, 0, cs);
                        }
                    } catch (AssertionError e) {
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
                        final float deltaTime = FrameTimer.getDelta();
                        // e.g. rate 30 and frame delta 0.05: 0.05 >= 1/30, so a physics delta of
                        // 0.05 is scaled by 1 / (0.05 * 30) to about 0.033.
                        final float simulationMaxTimeStep = 1f / settings.getSlowDownRate();
                        if (deltaTime >= simulationMaxTimeStep) {
                            physicsTimeStep *= 1f / FrameTimer.getDelta() / settings.getSlowDownRate();
                            stepWorld(physicsTimeStep, 1, simulationMaxTimeStep);
                        } else {
                            stepWorld(physicsTimeStep, 0, physicsTimeStep);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // Contacts are read right after stepping, before dead controllers leave the world.
            updateContacts();

            synchronized (addedControllers) {
                synchronized (removedControllers) {
                    syncBodiesToWorld();
                    applyRemovals();
                }
            }
        }
    }
}
