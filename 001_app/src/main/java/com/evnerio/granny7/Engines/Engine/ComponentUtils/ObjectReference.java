/*
 * Points at a game object by guid and finds it in EngineState.currentWorld on demand, keeping the
 * found object and one looked-up component as caches. resolveGameObject does at most
 * MAX_REFRESH_ATTEMPTS lookups, counted in refreshAttempts, until setGameObject resets the count;
 * getComponent and isResolved both resolve before they read the object.
 */
package com.evnerio.granny7.Engines.Engine.ComponentUtils;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.text.Guid;

import inspector.Inspectable;

import java.io.Serializable;

import ui.ComponentValueFinder;

import app.scene.GameObjectUtils;

import app.scene2.EngineState;

import app.scene2.WorldHelper;

public class ObjectReference implements Serializable {
    private static final int MAX_REFRESH_ATTEMPTS = 3;
    @Inspectable
    public Guid guid = null;
    public GameObject gameObject;
    public Component cachedComponent;
    /**
     * Counts every lookup, found or not; only setGameObject sets it back to 0.
     */
    public int refreshAttempts;

    public ObjectReference() {

    }

    public ObjectReference(GameObject gameObject) {
        this.setGameObject(gameObject);
    }

    public ObjectReference(Guid guid) {
        this.guid = guid;
    }

    public ObjectReference(Guid guid, GameObject gameObject) {
        this.guid = guid;
        this.gameObject = gameObject;
    }

    public static ObjectReference copy(ObjectReference x) {
        return x != null ? x.clone() : null;
    }

    @Override
    public ObjectReference clone() {
        // Only the guid is carried over, so the clone looks up its object again with a fresh
        // attempt count and an empty component cache.
        return new ObjectReference(Guid.copyOf(this.guid));
    }

    public Guid getGuid() {
        return this.guid;
    }

    public GameObject getGameObject() {
        return this.gameObject;
    }

    public int getInstanceId() {
        return ComponentValueFinder.findValue(gameObject);
    }

    public <T extends Component> T getComponent(Component.ComponentKind componentKind) {
        resolveGameObject();
        if (getGameObject() != null) {
            // The cache holds one component whatever componentKind is asked for; it is dropped
            // only when it belongs to another object, and then refilled by findComponent.
            if (cachedComponent != null && cachedComponent.gameObject != getGameObject())
                cachedComponent = null;
            if (cachedComponent == null)
                cachedComponent = getGameObject().findComponent(componentKind);
            return (T) cachedComponent;
        }
        return null;
    }

    /**
     * An object not yet found (as after a load) or destroyed is cleared and looked up again by
     * guid, but only while attempts remain.
     */
    public boolean isResolved() {

        if (GameObjectUtils.isDead(getGameObject())) {
            gameObject = null;
            resolveGameObject();
        }

        return GameObjectUtils.isAlive(getGameObject());
    }

    /**
     * Passing the same non-null object is a no-op and does not reset the attempt count.
     */
    public void setGameObject(GameObject gameObject) {
        if (gameObject != null && this.gameObject == gameObject) return;
        this.gameObject = gameObject;
        this.guid = gameObject != null ? gameObject.getIdentity().getGuid().clone() : null;
        this.refreshAttempts = 0;
    }

    public void setGuid(Guid guid) {
        // The object already held and the attempt count are kept, so resolveGameObject does not
        // look up the new guid while an object is still set.
        this.guid = guid;

    }

    public void resolveGameObject() {
        if (this.guid == null || this.guid.isEmpty()) gameObject = null;

        // Example: with a guid that names nothing, three calls each search and count up;
        // refreshAttempts is then 3 and later calls leave gameObject null without searching.
        if (gameObject == null && refreshAttempts < MAX_REFRESH_ATTEMPTS && guid != null && !guid.isEmpty()) {
            gameObject = WorldHelper.findGameObjectInWorld(guid, EngineState.currentWorld);

            refreshAttempts++;
        }
    }
}
