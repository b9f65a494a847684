/*
 * Keeps a physics joint between the rigid bodies of two game objects during play, anchored at two
 * marker objects ("points"), and rebuilds it when its inputs change. References persist as GUIDs
 * and are looked up lazily in the current world by resolveReferences. Each play-mode update drops
 * the joint when references, bodies, mass or anchor poses change, then tryCreateConstraint builds
 * a new one. The solver object comes from a subclass through createSolverConstraint, wrapped by
 * registerConstraint, and is added to RenderStats.simulation.world. When the points start far
 * apart, the joint is first anchored near their midpoint and rebuilt each frame by lerpAnchors
 * until lerping clears.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.PhysicsConstraint;

import timing2.FrameTimer;
import core.RenderStats;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.physics.TransformHelper;
import app.scene.GameObjectUtils;
import app.scene2.EngineState;
import app.scene2.WorldHelper;
import app.text.Guid;

import java.io.Serializable;
import java.util.Objects;

import editor.EditorState;
import com.bulletphysics.dynamics.RigidBody;
import inspector.Inspectable;
import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;

/**
 * Concrete constraints subclass this and must override createSolverConstraint, getTypeName,
 * getKind and clone, whose versions here throw RuntimeException. GameObject links and retry
 * counters are transient, so after Java deserialization they are null or zero and must be found
 * again from the GUID fields.
 */
public class BaseConstraint extends Component implements Serializable {
    
    /**
     * The two objects whose Rigidbody components the joint connects; setObjectA and setObjectB
     * keep the matching GUID in step.
     */
    public transient GameObject objectA;
    public transient GameObject objectB;

    // Anchors saved when the constraint was created
    public final Vector3 savedLocalA = new Vector3();
    /**
     * isAtRest compares the live local and current anchors against these snapshots, using a
     * tolerance of 0.1.
     */
    public final Vector3 savedLocalB = new Vector3();
    public final Vector3 savedCurrentA = new Vector3();
    public final Vector3 savedCurrentB = new Vector3();


    /**
     * Constant makes each lerp step depend only on lerpSpeed and frame time; Exponential also
     * multiplies it by the squared anchor distance, so steps shrink as the points converge.
     */
    public enum ConnectMode {Constant, Exponential}
    
    /**
     * tryCreateConstraint compares squared distance with lerpDistance squared, so the default 0.5
     * starts lerping at a distance of 0.5 or more; lerpAnchors compares its distance2 value with
     * lerpDistance itself.
     */
    @Inspectable private float lerpDistance = 0.5f;
    /**
     * Scales the lerp step: with 1.0 and a 0.016 s frame the base step is 1.0 * 0.016 * 0.5 =
     * 0.008 before any mode scaling.
     */
    @Inspectable private float lerpSpeed = 1.0f;
    @Inspectable private ConnectMode connectMode = ConnectMode.Exponential;
    
    /**
     * Marker objects whose transforms supply the anchors; if either is null or dead, no joint is
     * created.
     */
    public transient GameObject pointA;
    public transient GameObject pointB;

    public final Vector3 anchorCacheA = new Vector3();
    public final Vector3 anchorCacheB = new Vector3();
    
    // Local anchors of the points
    public final Vector3 localAnchorA = new Vector3();
    /**
     * Filled from TransformHelper.applyInverseTransform on each point only while anchorsCached is
     * false; passed to the solver once lerping is off.
     */
    public final Vector3 localAnchorB = new Vector3();
    
    // World positions of the points
    public final Vector3 worldAnchorA = new Vector3();
    /**
     * Copied from the point positions; their distance decides whether to lerp, and their midpoint
     * seeds the lerped anchors.
     */
    public final Vector3 worldAnchorB = new Vector3();
    
    // Anchors passed to the solver while lerping
    public final Vector3 solveAnchorA = new Vector3();
    /**
     * Also used as scratch: applyDirection writes its result back into the same vector before it
     * is handed to the solver.
     */
    public final Vector3 solveAnchorB = new Vector3();

    // Each point's up direction, turned into its body's frame by applyTransform: the hinge axis.
    public final Vector3 currentAnchorA = new Vector3(0, 1, 0);
    public final Vector3 currentAnchorB = new Vector3(0, 1, 0);

    // Одноразовые вектор операциями на каждый кадр
    public final Vector3 lerpOffset = new Vector3();
    /**
     * Hold the offset from the midpoint to each world anchor, then its negated unit direction.
     */
    public final Vector3 lerpTempA = new Vector3();
    public final Vector3 lerpTempB = new Vector3();

    /**
     * References in use when the joint was built; update compares them by identity and removes the
     * joint if any differs.
     */
    public transient GameObject lastObjectA;
    public transient GameObject lastObjectB;
    public transient GameObject lastPointA;
    public transient GameObject lastPointB;

    /**
     * lerping is set by tryCreateConstraint and lerpAnchors; constraintActive is true from a
     * successful creation until removeConstraint or a failed rebuild in lerpAnchors; once
     * anchorsCached is true, the cached anchors are not recomputed.
     */
    public boolean lerping = false;
    public boolean constraintActive = false;
    public boolean anchorsCached = false;

    /**
     * The solver object currently added to the world, or null after removal.
     */
    public TypedConstraint constraint;

    /**
     * Bodies the joint was built for; update removes the joint when a Rigidbody now reports a
     * different body instance.
     */
    public RigidBody bodyA;
    public RigidBody bodyB;

    /**
     * Persisted identities of objectA and objectB, used by resolveReferences to find the live
     * objects.
     */
    @Inspectable private Guid objectAGUID;
    @Inspectable private Guid objectBGUID;
    
    @Inspectable private Guid pointAGUID;
    @Inspectable private Guid pointBGUID;
    
    /**
     * Lookup counters, each capped at 3 by resolveReferences and reset to 0 by the matching
     * setter.
     */
    public transient int objectAAttempts;
    public transient int objectBAttempts;
    public transient int pointAAttempts;
    public transient int pointBAttempts;
    
    // Subclasses build the actual solver constraint.
    public TypedConstraint createSolverConstraint(Rigidbody rigidA, Rigidbody rigidB, Vector3 pointA, Vector3 pointB, Vector3 cachedAnchorA, Vector3 cachedAnchorB) { throw new RuntimeException("Override!"); }

    /**
     * objectA must be non-null, because its identity is read without a check.
     */
    public BaseConstraint(String name, GameObject objectA) {
        super(name);

        this.objectA = objectA;
        this.objectAGUID = objectA.getIdentity().getGuid();
    }

    /**
     * Leaves every reference and GUID unset until setters or copySettingsFrom supply them.
     */
    public BaseConstraint(String name) {
        super(name);
    }

    public GameObject getObjectA() {
        return objectA;
    }

    public GameObject getObjectB() {
        return objectB;
    }

    public GameObject getPointA() {
        return pointA;
    }

    public GameObject getPointB() {
        return pointB;
    }

    /**
     * Clearing objectA also clears pointA. The counter reset allows new lookups if only the GUID
     * is known.
     */
    public void setObjectA(GameObject objectA) {
        this.objectA = objectA;

        if (objectA != null) {
            objectAGUID = objectA.getIdentity().getGuid();
        }
        else {
            objectAGUID = null;

            setPointA(null);
        }

        objectAAttempts = 0;
    }

    /**
     * Clearing objectB also clears pointB. The lookup counter is reset just as in setObjectA.
     */
    public void setObjectB(GameObject objectB) {
        this.objectB = objectB;

        if (objectB != null) {
            objectBGUID = objectB.getIdentity().getGuid();
        }
        else {
            objectBGUID = null;

            setPointB(null);
        }

        objectBAttempts = 0;
    }

    /**
     * A null point also clears its GUID, so resolveReferences will not look it up again.
     */
    public void setPointA(GameObject pointA) {
        this.pointA = pointA;
        this.pointAGUID = pointA != null ? pointA.getIdentity().getGuid() : null;
        this.pointAAttempts = 0;
    }

    /**
     * Same as setPointA: a null point clears its GUID and no lookup follows.
     */
    public void setPointB(GameObject pointB) {
        this.pointB = pointB;
        this.pointBGUID = pointB != null ? pointB.getIdentity().getGuid() : null;
        this.pointBAttempts = 0;
    }

    /**
     * Builds and registers the joint only when none is active and both points are alive. Each
     * failed check returns quietly with constraintActive still false, so the next update tries
     * again.
     */
    private void tryCreateConstraint() {
        if (!constraintActive && GameObjectUtils.isAlive(pointA) && GameObjectUtils.isAlive(pointB)) {
            // Anchors are cached only the first time; later attempts reuse them.
            if (!anchorsCached)  {
                TransformHelper.applyInverseTransform(localAnchorA, pointA);
                TransformHelper.applyInverseTransform(localAnchorB, pointB);
                
                pointA.transform.copyPositionTo(worldAnchorA);
                pointB.transform.copyPositionTo(worldAnchorB);
                
                anchorsCached = true;
            }

            // Both objects need a Rigidbody component with a created body; otherwise nothing
            // happens.
            if (objectA != null && objectA.getPhysics().getComponent() != null && objectA.getPhysics().getComponent() instanceof Rigidbody) {
                Rigidbody rigidA = (Rigidbody) objectA.getPhysics().getComponent();

                if (rigidA != null && rigidA.getBody() != null) {
                    if (objectB != null && objectB.getPhysics().getComponent() != null && objectB.getPhysics().getComponent() instanceof Rigidbody) {
                        Rigidbody rigidB = (Rigidbody) objectB.getPhysics().getComponent();

                        if (rigidB != null && rigidB.getBody() != null) {
                            // Both bodies must have mass
                            if (rigidA.getBody().getInvMass() == 0.0f || rigidB.getBody().getInvMass() == 0.0f) {
                                return;
                            }

                            // A joint between two STATIC transforms is not built.
                            if (objectA.transform.getTransformType() == Transform.TransformType.STATIC && objectB.transform.getTransformType() == Transform.TransformType.STATIC) {
                                return;
                            }

                            // Refreshes the current anchors so the solver and the saved snapshots
                            // below see this frame's values.
                            TransformHelper.applyTransform(currentAnchorA, pointA);
                            TransformHelper.applyTransform(currentAnchorB, pointB);

                            // Example: points at (0,0,0) and (2,0,0) give 4, which is at least 0.5
                            // * 0.5 = 0.25, so the lerp branch is taken.
                            float distanceSquared = worldAnchorA.distanceSquared(worldAnchorB);

                            Vector3 finalLocalA;
                            Vector3 finalLocalB;

                            if (distanceSquared >= this.lerpDistance * this.lerpDistance) {
                                this.lerping = true;

                                // Midpoint of the two world anchors: (0,0,0) and (2,0,0) give
                                // (1,0,0).
                                lerpOffset.set(worldAnchorA);
                                lerpOffset.addLocal(worldAnchorB);
                                lerpOffset.divideLocal(2.0f);

                                // The midpoint is passed through each point's applyDirection into
                                // solveAnchorA/B, so the joint starts anchored there and not at
                                // the points.
                                TransformHelper.applyDirection(lerpOffset, pointA, solveAnchorA);
                                TransformHelper.applyDirection(lerpOffset, pointB, solveAnchorB);

                                finalLocalA = solveAnchorA;
                                finalLocalB = solveAnchorB;
                            }
                            else {
                                this.lerping = false;

                                finalLocalA = localAnchorA;
                                finalLocalB = localAnchorB;
                            }

                            // registerConstraint already stores the result in this.constraint; the
                            // field is assigned here as well.
                            this.constraint = registerConstraint(rigidA, rigidB, finalLocalA, finalLocalB, currentAnchorA, currentAnchorB);
                            RenderStats.simulation.world.addConstraint(this.constraint, true);

                            this.constraintActive = true;

                            // Snapshots for the identity checks in update.
                            lastObjectA = objectA;
                            lastObjectB = objectB;
                            lastPointA = pointA;
                            lastPointB = pointB;

                            // Snapshots for isAtRest, taken after the anchors used for creation
                            // are final.
                            savedLocalA.set(localAnchorA);
                            savedLocalB.set(localAnchorB);
                            savedCurrentA.set(currentAnchorA);
                            savedCurrentB.set(currentAnchorB);

                            // Recorded so update can detect a Rigidbody whose body was replaced.
                            this.bodyA = rigidA.getBody();
                            this.bodyB = rigidB.getBody();
                        }
                    }
                }
            }
        }
    }

    /**
     * Can be called with no constraint present; it still clears constraintActive.
     */
    private void removeConstraint() {
        if (constraint != null) {
            RenderStats.simulation.world.removeConstraint(constraint);
            constraint = null;
        }

        constraintActive = false;
    }

    /**
     * Each null reference with a non-empty GUID gets one lookup in EngineState.currentWorld per
     * call. The counter advances even when the lookup returns null, so after 3 misses that
     * reference is not searched again until a setter resets it.
     */
    private void resolveReferences() {
        if (objectA == null && objectAAttempts < 3)  {
            if (objectAGUID != null && !objectAGUID.isEmpty()) {
                objectA = WorldHelper.findGameObjectInWorld(objectAGUID, EngineState.currentWorld);
                objectAAttempts++;
            }
        }
        
        if (objectB == null && objectBAttempts < 3) {
            if (objectBGUID != null && !objectBGUID.isEmpty()) {
                objectB = WorldHelper.findGameObjectInWorld(objectBGUID, EngineState.currentWorld);
                objectBAttempts++;
            }
        }
        
        if (pointA == null && pointAAttempts < 3) {
            if (pointAGUID != null && !pointAGUID.isEmpty()) {
                pointA = WorldHelper.findGameObjectInWorld(pointAGUID, EngineState.currentWorld);
                pointAAttempts++;
            }
        }
        
        if (pointB == null && pointBAttempts < 3) {
            if (pointBGUID != null && !pointBGUID.isEmpty()) {
                pointB = WorldHelper.findGameObjectInWorld(pointBGUID, EngineState.currentWorld);
                pointBAttempts++;
            }
        }
    }

    @Override
    public void onAttach(GameObject go, boolean value) {
        super.onAttach(go, value);
        // References are resolved at attach, at play and at start, because the target objects may
        // not be in the world yet at the earliest of these.
        resolveReferences();
    }

    /**
     * Resolves references, then nulls destroyed points. If a joint is already active in play mode,
     * it recaches the anchors from the points' current transforms.
     */
    public void onPlay(GameObject go, boolean value) {
        resolveReferences();

        // Destroyed points are set to null so that the validity checks and the identity
        // comparisons in update see them as gone.
        if (GameObjectUtils.isDead(pointA)) {
            pointA = null;
        }

        if (GameObjectUtils.isDead(pointB)) {
            pointB = null;
        }

        if (EditorState.isPlaying() && constraintActive && GameObjectUtils.isAlive(pointA) && GameObjectUtils.isAlive(pointB)) {
            TransformHelper.applyInverseTransform(localAnchorA, pointA);
            TransformHelper.applyInverseTransform(localAnchorB, pointB);

            pointA.transform.copyPositionTo(worldAnchorA);
            pointB.transform.copyPositionTo(worldAnchorB);

            this.anchorsCached = true;
        }
    }

    @Override
    public void start(GameObject gameObject, boolean value) {
        super.start(gameObject, value);
        // Another lookup pass, counted against the same 3-attempt limits.
        resolveReferences();
    }

    @Override
    public void update(GameObject go, boolean value) {
        super.update(go, value);
        
        // Outside play mode the constraint is neither checked nor created.
        if (EditorState.isPlaying()) {
            // Any reference change since creation discards the joint, and a new one may be built
            // at the end of this update.
            if (constraintActive && (lastObjectA != objectA || lastObjectB != objectB || lastPointA != pointA || lastPointB != pointB)) {
                removeConstraint();
            }
            
            // This chain removes the joint in any of these cases: both transforms are STATIC, a
            // Rigidbody component or body is missing, a body was replaced, or either inverse mass
            // is 0.
            if (constraintActive) {
                // Check moving
                if (objectA.transform.getTransformType() == Transform.TransformType.STATIC && objectB.transform.getTransformType() == Transform.TransformType.STATIC) {
                    removeConstraint();
                }
                else if (objectA.getPhysics().getComponent() != null && objectA.getPhysics().getComponent() instanceof Rigidbody) {
                    Rigidbody rigidA = (Rigidbody) objectA.getPhysics().getComponent();
                    
                    if (rigidA != null && rigidA.getBody() != null) {
                        if (bodyA != rigidA.getBody()) {
                            removeConstraint();
                        }
                        else if (objectB.getPhysics().getComponent() != null && objectB.getPhysics().getComponent() instanceof Rigidbody) {
                            Rigidbody rigidB = (Rigidbody) objectB.getPhysics().getComponent();
                            
                            if (rigidB != null && rigidB.getBody() != null) {
                                if (bodyB != rigidB.getBody()) {
                                    removeConstraint();
                                }
                                else if (rigidA.getBody().getInvMass() == 0.0f || rigidB.getBody().getInvMass() == 0.0f) {
                                    removeConstraint();
                                }
                            }
                            else {
                                removeConstraint();
                            }
                        }
                        else {
                            removeConstraint();
                        }
                    }
                    else {
                        removeConstraint();
                    }
                }
                else {
                    removeConstraint();
                }
            }

            if (constraintActive) {
                // isAtRest recomputes the current anchors; any drift beyond 0.1 from the creation
                // snapshots drops the joint.
                if (!isAtRest()) {
                    removeConstraint();
                }
                
                // Rechecks constraintActive, because isAtRest may have just removed the joint.
                if (constraintActive && lerping) {
                    lerpAnchors();
                }
            }
            
            // Creation waits until the global frame count passes 15, then retries every frame
            // while no joint is active.
            if (!constraintActive && RenderStats.frameCount > 15) {
                tryCreateConstraint();
            }
        }
    }

    /**
     * Returns false when any point or object is missing or lacks a Rigidbody. Otherwise it
     * refreshes currentAnchorA/B and requires all four anchors to be within 0.1 of their creation
     * snapshots. The local anchors only differ from the snapshots after being recached, as in
     * onPlay.
     */
    public final boolean isAtRest() {
        if (pointA != null && pointB != null && objectA != null && objectA.getPhysics().getComponent() != null && objectA.getPhysics().getComponent() instanceof Rigidbody && objectB != null && objectB.getPhysics().getComponent() != null && objectB.getPhysics().getComponent() instanceof Rigidbody) {
            TransformHelper.applyTransform(currentAnchorA, pointA);
            TransformHelper.applyTransform(currentAnchorB, pointB);
            
            boolean lcA = this.localAnchorA.isEqualWithin(savedLocalA, 0.1f);
            boolean lcB = this.localAnchorB.isEqualWithin(savedLocalB, 0.1f);

            boolean atA = this.currentAnchorA.isEqualWithin(savedCurrentA, 0.1f);
            boolean atB = this.currentAnchorB.isEqualWithin(savedCurrentB, 0.1f);

            return lcA && lcB && atA && atB;
        }
        
        return false;
    }

    /**
     * Copies the GUIDs through Guid.copyOf and the tuning values, but not live objects or joint
     * state. The copy finds its objects through resolveReferences.
     */
    public void copySettingsFrom(BaseConstraint sourceConstraint) {
        this.objectAGUID = Guid.copyOf(sourceConstraint.objectAGUID);
        this.objectBGUID = Guid.copyOf(sourceConstraint.objectBGUID);
        this.pointAGUID = Guid.copyOf(sourceConstraint.pointAGUID);
        this.pointBGUID = Guid.copyOf(sourceConstraint.pointBGUID);
        this.lerpDistance = sourceConstraint.lerpDistance;
        this.lerpSpeed = sourceConstraint.lerpSpeed;
        this.connectMode = sourceConstraint.connectMode;
    }

    @Override
    public String getTypeName() {
        // getTypeName, getKind and clone must be overridden by each concrete constraint.
        throw new RuntimeException("Override!!");
    }

    @Override
    public Component.ComponentKind getKind() {
        throw new RuntimeException("Override!!");
    }

    @Override
    public Component clone() {
        throw new RuntimeException("Override!!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Always removes the joint from the world, whether or not constraintActive is set.
        removeConstraint();
    }

    @Override
    public void stop(GameObject go, boolean value) {
        super.stop(go, value);

        // Leaves play with no joint left in the simulation world.
        if (constraintActive) {
            removeConstraint();
        }
    }

    /**
     * Creates the solver constraint through the subclass and stores it.
     */
    public final TypedConstraint registerConstraint(Rigidbody rigidA, Rigidbody rigidB, Vector3 finalLocalA, Vector3 finalLocalB, Vector3 cachedAnchorA, Vector3 cachedAnchorB) {
        // The result is stored before the null check, so a subclass returning null leaves
        // this.constraint null and makes requireNonNull throw NullPointerException.
        TypedConstraint constraint = createSolverConstraint(rigidA, rigidB, finalLocalA, finalLocalB, cachedAnchorA, cachedAnchorB);

        this.constraint = constraint;

        Objects.requireNonNull(this.constraint, "constraint can't be null");

        return constraint;
    }

    /**
     * Recreates the constraint with its anchors moved from the midpoint toward the world anchors of both points.
     */
    public final void lerpAnchors() {
        // 1. Уничтожить существующий констрейнт
        if (this.constraint != null) {
            // Every call discards the current joint and builds a new one, so lerping costs a
            // rebuild per frame.
            RenderStats.simulation.world.removeConstraint(this.constraint);
            this.constraint = null;
        }

        /** 2. Быстрое обновление кэшированных точек */
        if (!anchorsCached) {
            TransformHelper.applyInverseTransform(localAnchorA, pointA);
            TransformHelper.applyInverseTransform(localAnchorB, pointB);

            // 🔧 Пересчитываем world-сайды прямо здесь
            pointA.transform.copyPositionTo(worldAnchorA);
            pointB.transform.copyPositionTo(worldAnchorB);

            anchorsCached = true;
        }

        if (objectA.getPhysics().getComponent() != null && objectA.getPhysics().getComponent() instanceof Rigidbody) {
            Rigidbody rigidA = (Rigidbody) objectA.getPhysics().getComponent();

            if (rigidA != null && rigidA.getBody() != null) {
                if (objectB.getPhysics().getComponent() != null && objectB.getPhysics().getComponent() instanceof Rigidbody) {
                    Rigidbody rigidB = (Rigidbody) objectB.getPhysics().getComponent();

                    if (rigidB != null && rigidB.getBody() != null) {
                        /** 4. Подготовить финальные точки для создания */
                        Vector3 finalLocalA;
                        Vector3 finalLocalB;

                        // World anchors are refreshed every call, even when the local anchors are
                        // cached.
                        pointA.transform.copyPositionTo(worldAnchorA);
                        pointB.transform.copyPositionTo(worldAnchorB);

                        /** 3. Проверить нужно ли лэрпить */
                        float distanceSq = worldAnchorA.distance2(worldAnchorB);

                        // distanceSq is compared with lerpDistance itself: with the default 0.5,
                        // lerping continues while distance2 is at least 0.5.
                        if (distanceSq >= lerpDistance) {
                            this.lerping = true;

                            lerpOffset.set(worldAnchorA);
                            lerpOffset.addLocal(worldAnchorB);
                            lerpOffset.divideLocal(2f);

                            // Example: lerpSpeed 1, delta 0.016 gives 0.008; Exponential with
                            // distanceSq 4 makes it 0.032, and moveSquared is 0.001024.
                            float moveDistance = lerpSpeed * FrameTimer.getDeltaTime() * 0.5f;

                            if (connectMode == ConnectMode.Exponential) {
                                moveDistance *= distanceSq;
                            }

                            float moveSquared = moveDistance * moveDistance;

                            lerpTempA.set(lerpOffset);
                            lerpTempA.subtractLocal(worldAnchorA);
                            float distA2 = lerpTempA.lengthSquared();

                            // If the midpoint is already within one step of the world anchor, the
                            // anchor snaps to it.
                            if (distA2 <= moveSquared) {
                                solveAnchorA.set(worldAnchorA);
                            }
                            else {
                                // Example: midpoint (1,0,0) minus world anchor (0,0,0) gives
                                // (1,0,0); normalized and negated it is (-1,0,0), so solveAnchorA
                                // = (1,0,0) + (-1,0,0) * 0.032 = (0.968,0,0). Each call starts
                                // again from the current midpoint, not from the previous solve
                                // anchor.
                                lerpTempA.normalizeLocal();
                                lerpTempA.negateLocal();
                                solveAnchorA.set(lerpOffset);
                                solveAnchorA.addScaledLocal(lerpTempA, moveDistance);
                            }

                            lerpTempB.set(lerpOffset);
                            lerpTempB.subtractLocal(worldAnchorB);
                            float distB2 = lerpTempB.lengthSquared();

                            if (distB2 <= moveSquared) {
                                solveAnchorB.set(worldAnchorB);
                            }
                            else {
                                lerpTempB.normalizeLocal();
                                lerpTempB.negateLocal();
                                solveAnchorB.set(lerpOffset);
                                solveAnchorB.addScaledLocal(lerpTempB, moveDistance);
                            }

                            // Same per-point conversion as at creation, written back into the
                            // solve anchors.
                            TransformHelper.applyDirection(solveAnchorA, pointA, solveAnchorA);
                            TransformHelper.applyDirection(solveAnchorB, pointB, solveAnchorB);


                            // Logs every lerping frame to standard output.
                            System.out.println("Lerp to physics " + solveAnchorA.toStringWithPrecision(2) + " and " + solveAnchorB.toStringWithPrecision(2) + " WORLD " + worldAnchorA.toStringWithPrecision(3) + "vs " + worldAnchorB.toStringWithPrecision(3));

                            finalLocalA = solveAnchorA;
                            finalLocalB = solveAnchorB;
                        }
                        else {
                            // Below the threshold, lerping ends and the cached local anchors
                            // become final.
                            this.lerping = false;

                            System.out.println("Lerp FINISH to physics " + localAnchorA.toStringWithPrecision(2) + " and " + localAnchorB.toStringWithPrecision(2) + " WORLD " + worldAnchorA.toStringWithPrecision(3) + "vs " + worldAnchorB.toStringWithPrecision(3));

                            finalLocalA = localAnchorA;
                            finalLocalB = localAnchorB;
                        }

                        /** 5. Создать новый joint */
                        this.constraint = registerConstraint(rigidA, rigidB, finalLocalA, finalLocalB, currentAnchorA, currentAnchorB);
                        RenderStats.simulation.world.addConstraint(this.constraint, true);

                        return;
                    }
                }
            }
        }

        // Reached only when a Rigidbody or body is missing. The old joint is already gone, so
        // clearing the flag lets update try to create it again.
        this.constraintActive = false;
    }
}
