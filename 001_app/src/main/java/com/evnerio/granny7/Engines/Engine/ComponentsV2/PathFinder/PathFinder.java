package com.evnerio.granny7.Engines.Engine.ComponentsV2.PathFinder;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import branevan.AgentNavBaker;
import branevan.BraneVanManager;
import branevan.PointCluster;

import editor.EditorState;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

/**
 * Finds a path over the baked navigation mesh from its object to a target object, and while
 * playing turns the object (about the vertical axis) toward the path's next corner, so an object
 * moving forward follows the path.
 */
public class PathFinder extends Component {
    public static final String TYPE_NAME = "PathFinder";
    public static final Class componentClass = PathFinder.class;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return componentClass;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    public transient GameObject target;
    /**
     * The last path found, start first, or null when none was found.
     */
    public transient PointCluster path;

    public PathFinder() {
        super(TYPE_NAME);
    }

    public void setTarget(GameObject target) {
        this.target = target;
    }

    /**
     * True when the last search found a path of at least two points.
     */
    public boolean hasPath() {
        return path != null && path.size() > 1;
    }

    /**
     * Squared distance from the object to the target; infinite without either.
     */
    public float getTargetDistanceSquared() {
        if (gameObject == null || target == null) return Float.POSITIVE_INFINITY;
        return gameObject.transform.squaredDistanceToObject(target);
    }

    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        if (!EditorState.isPlaying()) return;
        path = null;
        if (target == null || target.isDestroyed()) return;
        AgentNavBaker baker = readyBaker();
        if (baker == null) return;
        Vector3 start = gameObject.transform.getGlobalPosition();
        // The search box around each end reaches one agent height up and down.
        path = baker.findPath(start, target.transform.getGlobalPosition(), baker.agent.agentHeight * 2f);
        if (hasPath()) {
            gameObject.transform.getRotation().lookRotationFlat(start, path.get(1));
        }
    }

    /**
     * The first agent's baker that has a mesh ready, or null.
     */
    public static AgentNavBaker readyBaker() {
        synchronized (BraneVanManager.agentBakers) {
            for (int i = 0; i < BraneVanManager.agentBakers.size(); i++) {
                AgentNavBaker baker = BraneVanManager.agentBakers.get(i);
                if (baker.isReady()) return baker;
            }
        }
        return null;
    }

    @Override
    public Component clone() {
        return new PathFinder();
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.PathFinder;
    }
}
