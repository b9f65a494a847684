/*
 * Steers a game object through the points of a route component held by a target object. The target
 * is set through setTarget or setRoute, or found by GUID in the current world in up to three
 * lookups, a count that setTarget resets. While the component is enabled and the editor is
 * playing, each update picks the point to head for with findNextPointIndex and turns towards it
 * with lookAt. Distances are compared in the XZ plane, and arriving at the last point marks the
 * path finished. A change of target marks the path dirty, which sends the object to the first
 * point before normal point selection resumes.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Route;

import timing2.FrameTimer;

import app.route.RouteComponent;
import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import rotation.RotationComponent;

import editor.EditorState;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import math.MathUtil;

import app.scene2.EngineState;
import app.scene2.WorldHelper;

public class RouteFollower extends Component {

    public static final String TYPE_NAME = "RouteFollower";
    public static final Class componentClass = RouteFollower.class;

    /**
     * Stored reference to the target; resolveTarget searches for it while targetObject is null.
     */
    @Inspectable
    private Guid targetGUID;

    /**
     * Arrival radius, compared squared against XZ distance: 0.5 gives a threshold of 0.25.
     */
    @Inspectable
    public float minimalPointDistance = 0.5f;

    /**
     * Turn rate, scaled by frame time in lookAt.
     */
    @Inspectable
    public float lookToLerp = 10f;

    @Inspectable
    public boolean ignoreY = true;

    /**
     * Reused across frames by lookAt.
     */
    public Quaternion lookRotation = new Quaternion();
    /**
     * Set when the chosen point is the last one, cleared when that point is reached.
     */
    public boolean atLastPoint;
    public GameObject targetObject;
    public RouteComponent route;
    /**
     * Target seen on the previous update; a difference marks the path dirty. findNextPointIndex
     * also uses its position as the end beyond the last point.
     */
    public GameObject lastTarget;
    public RotationComponent rotationComponent;
    public boolean rotating = false;
    /**
     * While set, findNextPointIndex returns 0 until the object is within minimalPointDistance of
     * the first point.
     */
    public boolean pathDirty;
    public boolean pathFinished = false;
    /**
     * Counts resolveTarget lookups, which stop at three.
     */
    public int targetResolveAttempts;
    public int currentPointIndex;
    public JAVARuntime.Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() { return componentClass; }

            @Override
            public String getName() { return TYPE_NAME; }
        });
    }

    public RouteFollower() {
        super(TYPE_NAME);
    }

    @Override
    public Component clone() {
        // The clone starts with default settings and no target.
        return new RouteFollower();
    }

    public int findNextPointIndex() {
        // Returns the index of the point to head for, or -1 when the object is past the end. Needs
        // route set, and lastTarget set when the closest point is the last one.
        Vector3 position = gameObject.transform.getPosition();

        if (pathDirty && route.getPointCount() > 0) {
            float firstDistanceSq = position.distanceSquaredXZ(route.getPoint(0));
            if (firstDistanceSq <= minimalPointDistance * minimalPointDistance) {
                pathDirty = false;
            } else {
                return 0;
            }
        }

        // Holds a copy of the closest point, since the route may hand out a shared vector
        Vector3 closestPointCopy = new Vector3();
        // Stays -1 for an empty route, which the method then returns.
        int closestIndex = -1;
        Vector3 closestPoint = null;
        float closestDistanceSq = Float.MAX_VALUE;

        for (int i = 0; i < route.getPointCount(); i++) {
            Vector3 point = route.getPoint(i);
            float distanceSq = position.distanceSquaredXZ(point);

            // The <= comparison lets the later of two equally close points win: equal distances at
            // indices 2 and 5 give 5.
            if (distanceSq <= closestDistanceSq || closestIndex < 0) {
                closestDistanceSq = distanceSq;
                closestPointCopy.set(point);
                closestPoint = closestPointCopy;
                closestIndex = i;
            }
        }

        // If the object is already ahead of the closest point along the route (positive dot
        // product), it heads for the next one. Example: points (0,0,0) and (10,0,0), object at
        // (2,0,1): closest is 0, the object direction leans +X, the dot is positive, so the index
        // is 1.
        if (closestPoint != null && closestIndex >= 0) {
            if (route.getPointCount() > closestIndex + 1) {
                Vector3 nextPoint = route.getPoint(closestIndex + 1);
                Vector3 routeDirection = nextPoint.subtract(closestPoint).normalized();
                Vector3 entityDirection = position.subtract(closestPoint).normalized();
                if (entityDirection.dot(routeDirection) > 0.0f) {
                    closestIndex++;
                }
            } else {
                // At the last point, the direction towards lastTarget decides instead; being ahead
                // of the last point that way returns -1, so there is no target.
                Vector3 endPosition = lastTarget.transform.getPosition();
                Vector3 endDirection = endPosition.subtract(closestPoint).normalized();
                Vector3 entityDirection = position.subtract(closestPoint).normalized();
                if (entityDirection.dot(endDirection) > 0.0f) {
                    closestIndex = -1;
                }
            }
        }

        return closestIndex;
    }

    public Vector3 getNextPoint() {
        // Same choice as update, returned as the route point, or null past the end.
        int index = findNextPointIndex();
        if (index >= 0) return route.getPoint(index);
        return null;
    }

    public float getLookToLerp()        { return lookToLerp; }
    public float getMinimalPointDistance() { return minimalPointDistance; }

    public RouteComponent getRoute() {
        return route;
    }

    public Guid getTargetGuid()         { return targetGUID; }
    public boolean isIgnoreY()          { return ignoreY; }
    public boolean isRotating()         { return rotating; }

    public final void lookAt(Vector3 target) {
        // Looked up by kind and cached; while none is found the lookup repeats on each call.
        if (rotationComponent == null) {
            rotationComponent = gameObject.findComponent(ComponentKind.StandUp);
        }

        // Example: lookToLerp 10 at a delta time of 0.016 s gives a slerp factor of 0.16; results
        // are kept between 0 and 1.
        float factor = MathUtil.clamp(0.0f, lookToLerp * FrameTimer.getDeltaTime(), 1.0f);

        if (ignoreY) {
            lookRotation.lookRotationFlat(gameObject.transform.getPosition(), target);
        } else {
            lookRotation.lookRotation(gameObject.transform.getPosition(), target);
        }

        // Without a rotation component the transform is slerped towards the look rotation; with
        // one, only the yaw is passed on.
        if (rotationComponent == null) {
            gameObject.transform.slerpRotation(lookRotation, factor);
        } else {
            rotationComponent.setRotationY(lookRotation.getYaw());
        }
    }

    public final void resolveTarget() {
        // Stops once a target exists, after three lookups, or when there is no GUID to search for.
        if (targetObject != null)                           return;
        if (targetResolveAttempts >= 3)                     return;
        if (targetGUID == null || targetGUID.isEmpty())     return;

        targetObject = WorldHelper.findGameObjectInWorld(targetGUID, EngineState.currentWorld);
        // route follows the found object, or is null when no object was found.
        route = targetObject != null
                ? targetObject.findComponent(ComponentKind.Route)
                : null;
        // Counted whether or not the lookup found anything.
        targetResolveAttempts++;
    }

    public void setIgnoreY(boolean ignore)              { ignoreY = ignore; }
    public void setLookToLerp(float lerp)               { lookToLerp = lerp; }
    public void setMinimalPointDistance(float distance) { minimalPointDistance = distance; }

    public void setTarget(GameObject target) {
        // Same object: the attempt count and route are kept as they are.
        if (targetObject == target) return;

        targetObject = target;

        if (target != null) {
            targetGUID = target.getIdentity().getGuid();
        } else {
            targetGUID = null;
        }

        targetResolveAttempts = 0;
        route = target != null
                ? target.findComponent(ComponentKind.Route)
                : null;
        notifyChanged();
    }

    /**
     * setTarget sets route from the object's own Route component, then this line replaces it with
     * the given one; when the target is unchanged setTarget returns early and only this assignment
     * takes effect.
     */
    public void setRoute(RouteComponent route) {
        setTarget(route != null ? route.gameObject : null);
        this.route = route;
    }

    public void setTargetGuid(Guid guid)  { this.targetGUID = guid; }
    public boolean isPathFinished()       { return pathFinished; }

    @Override
    public void update(GameObject self, boolean start) {
        super.update(self, start);
        resolveTarget();

        // resolveTarget runs even when disabled, but steering needs a route.
        if (!isEnabled() || route == null) return;

        // A new target restarts the path: head for the first point and clear the finished flag.
        if (lastTarget != targetObject) {
            pathDirty     = true;
            pathFinished  = false;
        }
        lastTarget = targetObject;

        // Steering happens only while playing.
        if (EditorState.isPlaying()) {
            // Cleared on each playing frame and set again only if the object turns this frame.
            rotating = false;
            Vector3 position = self.transform.getPosition();
            Vector3 target   = null;

            int pointIndex = findNextPointIndex();
            if (pointIndex >= 0) target = route.getPoint(pointIndex);

            if (pointIndex == route.getPointCount() - 1) atLastPoint = true;

            if (target != null) {
                // Reaching within minimalPointDistance of a point stops rotating this frame; at the
                // last point it also finishes the path.
                if (position.distanceSquaredXZ(target) < minimalPointDistance * minimalPointDistance) {
                    target        = null;
                    if (pointIndex == route.getPointCount() - 1) {
                        atLastPoint   = false;
                        pathFinished  = true;
                    }
                }
            }

            if (target != null) {
                lookAt(target);
                rotating = true;
            }
        }
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.RouteFollower;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.RouteFollower(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        // Stored without a cast, so any runtime component type is accepted.
        this.runtimeComponent = runtimeComponent;
    }
}
