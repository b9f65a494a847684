/*
 * On each lateUpdate in play mode, casts a ray from its GameObject's position along the object's
 * forward direction and keeps the result in lastHit for the hit getters. origin, end, segment and
 * rayQuery are built once and refilled every frame. The ray is limited to distance unless infinity
 * is set.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Prototyping;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import editor.EditorState;

import annotations.KeepAnnotation;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import app.raycast.Raycaster;

import core.RenderStats;

import raycast.RayLine;
import raycast.RayQuery;
import raycast.VoxelHit;

public class LaserCasting extends Component {
    public static String typeName = "LaserCasting";
    public static Class componentClass = LaserCasting.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return typeName;
            }
        });
    }

    public JAVARuntime.Component runtime;

    @Inspectable private float distance;
    @Inspectable private boolean infinity = false;

    public final Raycaster raycaster =
            new Raycaster();

    public final Vector3 origin
            = new Vector3();

    public final Vector3 end
            = new Vector3();

    public final RayLine segment
            = new RayLine(origin, end);

    public final RayQuery rayQuery
            = new RayQuery(segment);

    /**
     * Result of the last cast. It keeps its value while not playing, and the getters return null
     * whenever it is null.
     */
    public VoxelHit lastHit;

    public LaserCasting(float distance, boolean infinity) {
        super(typeName);
        this.distance = distance;
        this.infinity = infinity;
    }

    public LaserCasting() {
        super(typeName);
    }

    @Override
    public void lateUpdate(GameObject gameObject, boolean selected) {
        super.lateUpdate(gameObject, selected);

        // Outside play mode no cast happens, so lastHit keeps its previous value.
        if(!EditorState.isPlaying()) return;

        gameObject.transform.copyPositionTo(origin);
        // end is filled with the object's forward direction, and the query's length field sets the
        // reach.
        gameObject.transform.getForward(end);
        // A length of 0 means the ray has no limit
        rayQuery.length = (infinity) ? 0f : distance;
        // If the cast returns null, lastHit becomes null and every hit getter returns null.
        lastHit =
                Raycaster.raycast(
                        rayQuery,
                        RenderStats.simulation
                );
    }

    @KeepAnnotation
    public Vector3 getHitPoint() {
        return (lastHit != null) ? lastHit.point : null;
    }

    @KeepAnnotation
    public GameObject getHitObject() {
        return (lastHit != null) ? lastHit.hitObject : null;
    }

    @KeepAnnotation
    public Vector3 getHitNormal() {
        return (lastHit != null) ? lastHit.normal : null;
    }

    @KeepAnnotation
    public Vector2 getHitUv() {
        return (lastHit != null) ? lastHit.uv : null;
    }

    /**
     * Returns the configured maximum length, not the distance to the last hit.
     */
    @KeepAnnotation
    public float getDistance() {
        return distance;
    }

    @KeepAnnotation
    public boolean isInfinity() {
        return infinity;
    }

    /**
     * Only distance and infinity carry over; the clone casts its own ray and has no hit yet.
     */
    @Override
    public Component clone() {
        return new LaserCasting(distance, infinity);
    }

    @KeepAnnotation
    public void setDistance(float distance) {
        this.distance = distance;
    }

    @KeepAnnotation
    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
    }

    @Override
    public String getTypeName() {
        return "LaserCasting";
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.LaserCasting;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if(runtime == null)
            runtime = new JAVARuntime.LaserCasting(this);
        return runtime;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtime) {
        this.runtime = runtime;
    }
}
