/*
 * Drives an enemy that patrols, chases and attacks, and acts only while the editor is in play
 * mode. Each lateUpdate refreshes the field of view, whose entry callback sets target. It then
 * chases the target through the path finder, attacks it once in range, or walks between the
 * children of the points object. move turns a speed into a transform step or a character-body
 * forward speed. An attack spans two frames: lateUpdate raises attackPending when attackTimer runs
 * out, and the next update calls attackFunction on the target.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.ObjectReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody;

import app.scene.GameObjectUtils;

import lookup.ComponentLookup;

import editor.EditorState;

import annotations.KeepAnnotation;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import mathutils.RandomRanges;

import app.raycast.Raycaster;

import core.RenderStats;

import raycast.RayQuery;
import raycast.VoxelHit;

public class EnemyAITypeA extends Component {

    public enum State {
        Idle,
        Walking,
        Attacking
    }
    public enum MovementMode{
        Transform,
        RigidBody,
        CharacterBody
    }

    public static final String NAME = "EnemyAITypeA";
    public static final Class TYPE = EnemyAITypeA.class;

    static {
        // Runs once, when the class is first loaded, so the registry knows this class under NAME
        // before any instance exists.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return TYPE;
            }

            @Override
            public String getName(){
                return NAME;
            }
        });
    }

    /**
     * Written by move from the speed passed to walk (0 gives Idle, anything else Walking), and set
     * to Attacking only in the in-range branch of lateUpdate.
     */
    public State state = State.Idle;
    @Inspectable private MovementMode movementMode = MovementMode.Transform;
    @Inspectable private float walkSpeed = 2.0f;
    @Inspectable private float runSpeed = 4.0f;
    /**
     * swapTargetDistance is squared and compared with the path finder's squared distance to the
     * current point. swapTargetTimer counts down from swapTargetDelay only while the enemy is that
     * close.
     */
    @Inspectable private float swapTargetDistance = 2.0f;
    @Inspectable private float swapTargetDelay = 1.0f;

    @Inspectable private boolean stickBottom = true;
    /**
     * rayOffset lifts the ray origin above the pivot, rayDistance limits the downward search, and
     * stickBottomOffset is the height kept above the hit point.
     */
    @Inspectable private float rayDistance = 5.0f;
    @Inspectable private float stickBottomOffset = 0.5f;
    @Inspectable private float rayOffset = 0.5f;

    @Inspectable private ObjectReference pointsReference = new ObjectReference();
    @Inspectable private TagEnemyFieldOfView fieldOfView = new TagEnemyFieldOfView();
    /**
     * Both are radii that lateUpdate squares before comparing with squared distances, so 15
     * becomes 225.
     */
    @Inspectable private float releaseTargetDistance = 15;
    @Inspectable private float startAttackDistance = 1;
    @Inspectable private float attackDelay = 1;
    @Inspectable private AIFunctionCall attackFunction = new AIFunctionCall("applyDamage", 10);

    /**
     * Queried again on every lateUpdate. A null result makes chasing return early and skips patrol
     * walking.
     */
    public final ComponentLookup<PathFinder> pathFinderCache = new ComponentLookup<>();

    public PathFinder pathFinder;
    /**
     * Starts at 0, so the first arrival at a patrol point picks a new point after one frame; later
     * arrivals wait swapTargetDelay.
     */
    public float swapTargetTimer;
    public int pointIndex = 0;
    public Characterbody characterBody;

    public final Raycaster raycaster = new Raycaster();
    public final RayQuery ray = new RayQuery();

    //attack
    public boolean hasListener = false;
    /**
     * Assigned by the field-of-view entry callback. Cleared when the target is dead, beyond
     * releaseTargetDistance, or the field of view is inactive.
     */
    public GameObject target = null;
    /**
     * Starting at 0 means the first frame in range already drops it below zero and attacks at
     * once.
     */
    public float attackTimer = 0;
    public boolean attackPending = false;

    public JAVARuntime.Component runtimeComponent;
    public EnemyAITypeA(){
        super(NAME);
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // Created lazily on first request and reused afterwards; setRuntimeComponent can replace
        // it.
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.EnemyAITypeA(this);
        }
        return runtimeComponent;
    }

    @Override
    public void update(GameObject gameObject, boolean engineReady) {
        super.update(gameObject, engineReady);
        // Outside play mode neither scheduled attacks nor ground snapping happen.
        boolean isPlaying = EditorState.isPlaying();
        if(!isPlaying)
            return;

        // Executes the attack scheduled by the previous lateUpdate. The flag is cleared even when
        // the target has gone, so one timer expiry yields at most one call.
        if(attackPending){
            if(target != null)
                attackFunction.call(target);
            attackPending = false;
        }

        // stick bottom
        if(movementMode == MovementMode.Transform) {
            if (stickBottom) {
                gameObject.transform.getPosition(ray.getOrigin());
                ray.getOrigin().setY(ray.getOrigin().getY() + rayOffset);
                gameObject.transform.getDown(ray.getDirection());
                ray.setLength(rayDistance);
                // Example: at y = 3 with rayOffset 0.5 the ray starts at y = 3.5; a hit at y = 1
                // with stickBottomOffset 0.5 sets y to 1.5. With no hit the height stays
                // unchanged.
                VoxelHit hit = Raycaster.raycast(ray, RenderStats.simulation);
                if (hit != null) {
                    gameObject.transform.setPositionY(hit.point.getY() + stickBottomOffset);
                }
            }
        }
    }

    public final void walk(float speed){
        move(speed, true);
    }

    /**
     * With isWalk false the state is left alone, which lets the attack branch stop the enemy while
     * keeping Attacking. Transform mode scales speed by frame delta, so speed 2 at delta 0.016
     * moves 0.032 along z. CharacterBody mode passes the speed unscaled and does nothing when no
     * body was found.
     */
    public final void move(float speed, boolean isWalk){
        if(isWalk)
            state = speed == 0 ? State.Idle : State.Walking;

        switch (movementMode) {
            case Transform -> gameObject.transform.translate(0, 0, speed * FrameTimer.getDeltaTime());
            case CharacterBody -> {
                if (characterBody != null)
                    characterBody.setForwardSpeed(speed);
            }
            case RigidBody -> {

            }
        }
    }

    @Override
    public void stop(GameObject gameObject, boolean recursive) {
        super.stop(gameObject, recursive);
        fieldOfView.reset();
    }

    @Override
    public void lateUpdate(GameObject gameObject, boolean engineReady) {
        super.lateUpdate(gameObject, engineReady);

        // Clearing a dead target before the field-of-view update lets an object entering this
        // frame replace it immediately.
        if(GameObjectUtils.isDead(target))
            target = null;

        // Must run before the chase logic because its entry callback is what assigns target. Any
        // object entering replaces the current target.
        fieldOfView.updateTargets(gameObject);
        if(!hasListener){
            fieldOfView.setListener(new TagEnemyFieldOfView.Listener() {
                @Override
                public void onObjectEntered(GameObject object) {
                    target = object;
                }

                @Override
                public void onObjectExited(GameObject object) {

                }
            });
        }

        pathFinder = pathFinderCache.find(ComponentKind.PathFinder, gameObject);

        characterBody = null;
        // After this switch characterBody is the physics component only in CharacterBody mode when
        // that component is a Characterbody. It is null in every other case, so move never drives
        // a stale body.
        switch (movementMode) {
            case CharacterBody -> {
                if (characterBody != null && gameObject.getPhysics().getComponent() != characterBody)
                    characterBody = null;
                if (characterBody == null) {
                    if (gameObject.getPhysics().getComponent() != null && gameObject.getPhysics().getComponent() instanceof Characterbody)
                        characterBody = (Characterbody) gameObject.getPhysics().getComponent();
                    else
                        characterBody = null;
                }
            }
            case Transform -> {
                characterBody = null;
            }
            case RigidBody -> {

            }
        }

        // Without a resolved points reference nothing below runs, so chasing and attacking stop
        // along with patrolling.
        if(!pointsReference.isResolved())
            return;
        GameObject pointsObject = pointsReference.getGameObject();

        boolean isPlaying = EditorState.isPlaying();
        if(isPlaying) {
             if(!fieldOfView.isActive())
                 target = null;

            if(target != null) {
                if(pathFinder == null)
                    return;
                pathFinder.setTarget(target);
                float distanceSquared = target.transform.squaredDistanceToObject(gameObject);
                 // Example: with releaseTargetDistance 15 a target 16 units away gives 256 ≥ 225.
                 // The target is dropped and the enemy is not moved again this frame.
                 if(distanceSquared >= releaseTargetDistance * releaseTargetDistance){
                     target = null;
                     return;
                 }

                // Example: with attackDelay 1 and delta 0.02, the first frame in range attacks and
                // resets the timer to 1. The next attack follows about 50 frames later.
                if(distanceSquared <= startAttackDistance * startAttackDistance){
                    move(0, false);

                    attackTimer -= FrameTimer.getDeltaTime();
                    state = State.Attacking;
                    if(attackTimer < 0) {
                        attackPending = true;
                        attackTimer = attackDelay;
                    }
                    return;
                }

                // A target with no path falls through to walk(0), leaving the enemy Idle.
                if(pathFinder.hasPath()){
                    walk(walkSpeed);
                    return;
                }
            }else if(pointsObject.getChildCount() > 0){

                // Keeps the index valid when children were removed: index 4 with only 3 children
                // becomes 2.
                if(pointsObject.getChildCount() <= pointIndex)
                    pointIndex = pointsObject.getChildCount() - 1;
                GameObject targetObject = pointsObject.getChild(pointIndex);

                if(pathFinder != null) {
                    pathFinder.setTarget(targetObject);
                    if (pathFinder.hasPath()) {
                        if (pathFinder.getTargetDistanceSquared() <= swapTargetDistance * swapTargetDistance) {
                            // With a single point the loop below could never find a different
                            // index, so the enemy just stays there.
                            if (pointsObject.getChildCount() != 1) {
                                swapTargetTimer -= FrameTimer.getDeltaTime();
                                if (swapTargetTimer < 0) {
                                    // pick a different random point
                                    int lastIndex = pointIndex;
                                    while (pointIndex == lastIndex) {
                                        pointIndex = RandomRanges.randomInt(0, pointsObject.getChildCount());
                                    }
                                    swapTargetTimer = swapTargetDelay;
                                }
                            }
                        } else {
                            walk(walkSpeed);
                            return;
                        }
                    }
                }
            }
            // Reached by every branch that did not already move, stopping the enemy and setting
            // Idle.
            walk(0);
        }
    }

    @KeepAnnotation
    public float getAttackDelay(){
        return attackDelay;
    }
    @KeepAnnotation
    public float getRayDistance(){
        return rayDistance;
    }
    @KeepAnnotation
    public float getRayOffset(){
        return rayOffset;
    }
    @KeepAnnotation
    public float getRunSpeed(){
        return runSpeed;
    }
    @KeepAnnotation
    public float getStartAttackDistance(){
        return startAttackDistance;
    }
    @KeepAnnotation
    public float getStickBottomOffset(){
        return stickBottomOffset;
    }
    @KeepAnnotation
    public float getSwapTargetDelay(){
        return swapTargetDelay;
    }
    @KeepAnnotation
    public float getSwapTargetDistance(){
        return swapTargetDistance;
    }
    @KeepAnnotation
    public float getWalkSpeed(){
        return walkSpeed;
    }
    @KeepAnnotation
    public boolean isStickBottom(){
        return stickBottom;
    }
    @KeepAnnotation
    public TagEnemyFieldOfView getFieldOfView(){
        return fieldOfView;
    }
    @KeepAnnotation
    public MovementMode getMovementMode(){
        return movementMode;
    }
    /**
     * Returns null until the reference resolves.
     */
    @KeepAnnotation
    public GameObject getPointsObject() {
        if (pointsReference.isResolved()) {
            return pointsReference.getGameObject();
        }
        return null;
    }
    @KeepAnnotation
    public State getState() {
        return state;
    }
    @KeepAnnotation
    public void setMovementMode(MovementMode movementMode){
        this.movementMode = movementMode;
    }
    @KeepAnnotation
    public void setPointsObject(GameObject gameObject) {
        this.pointsReference.setGameObject(gameObject);
    }

    @Override
    public Component clone() {
        // Copies settings and pointIndex only. Target, timers, the pending attack, the runtime
        // component and the path-finder cache start fresh, and attackFunction is rebuilt from its
        // name and value.
        EnemyAITypeA enemyAITypeA = new EnemyAITypeA();
        enemyAITypeA.walkSpeed = walkSpeed;
        enemyAITypeA.runSpeed = runSpeed;
        enemyAITypeA.pointsReference = pointsReference.clone();
        enemyAITypeA.movementMode = movementMode;
        enemyAITypeA.swapTargetDistance = swapTargetDistance;
        enemyAITypeA.swapTargetDelay = swapTargetDelay;
        enemyAITypeA.pointIndex = pointIndex;
        enemyAITypeA.fieldOfView = fieldOfView.clone();
        enemyAITypeA.stickBottom = stickBottom;
        enemyAITypeA.rayDistance = rayDistance;
        enemyAITypeA.stickBottomOffset = stickBottomOffset;
        enemyAITypeA.rayOffset = rayOffset;
        enemyAITypeA.releaseTargetDistance = releaseTargetDistance;
        enemyAITypeA.startAttackDistance = startAttackDistance;
        enemyAITypeA.attackDelay = attackDelay;
        enemyAITypeA.attackFunction = attackFunction != null ? new AIFunctionCall(attackFunction.functionName, attackFunction.value) : null;
        return enemyAITypeA;
    }

    @KeepAnnotation
    public void setAttackDelay(float attackDelay) {
        this.attackDelay = attackDelay;
    }

    @KeepAnnotation
    public void setRayDistance(float rayDistance) {
        this.rayDistance = rayDistance;
    }

    @KeepAnnotation
    public void setRayOffset(float rayOffset) {
        this.rayOffset = rayOffset;
    }

    @KeepAnnotation
    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    @KeepAnnotation
    public void setStartAttackDistance(float startAttackDistance) {
        this.startAttackDistance = startAttackDistance;
    }

    @KeepAnnotation
    public void setStickBottom(boolean stickBottom) {
        this.stickBottom = stickBottom;
    }

    @KeepAnnotation
    public void setStickBottomOffset(float stickBottomOffset) {
        this.stickBottomOffset = stickBottomOffset;
    }

    @KeepAnnotation
    public void setSwapTargetDelay(float swapTargetDelay) {
        this.swapTargetDelay = swapTargetDelay;
    }

    @KeepAnnotation
    public void setSwapTargetDistance(float swapTargetDistance) {
        this.swapTargetDistance = swapTargetDistance;
    }

    @KeepAnnotation
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.EnemyAITypeA;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        this.runtimeComponent = component;
    }
}
