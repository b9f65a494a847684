package com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;

import JAVARuntime.SpatialObject;
import app.text.Guid;
import assets.AssetLoader;
import strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ObjectPhysics;
import app.physics3.CollisionInfo;

/**
 * An object of the world: a transform, components and child objects. Its world drives it each
 * frame: components start once, then get their enabled or disabled slot, children after their
 * parent; a destroyed object leaves the world at the end of the frame.
 */
public class GameObject {
    public String name;
    public Transform transform;
    public transient GameObject parent;
    public List<GameObject> children = new ArrayList<>();
    public List<Component> components = new ArrayList<>();
    public boolean enabled = true;
    public Identity identity = new Identity();
    public transient boolean destroyed;
    public transient SpatialObject runtimeObject;

    public GameObject() {
        this("GameObject");
    }

    public GameObject(String name) {
        this(name, new Transform());
    }

    public GameObject(String name, Transform transform) {
        this.name = name;
        this.transform = transform;
        transform.gameObject = this;
    }

    /**
     * The script-side view of this object, made once.
     */
    public SpatialObject getSelf() {
        if (runtimeObject == null) runtimeObject = new SpatialObject(this);
        return runtimeObject;
    }

    /**
     * Who an object is: its guid, unique in the game, and the name of its tag.
     */
    public static class Identity {
        public Guid guid = new Guid(StringUtils.generateGuid());
        public Guid tag = new Guid();

        public Guid getGuid() {
            return guid;
        }

        public Guid getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = new Guid(tag);
        }

        public boolean matches(Guid other) {
            return guid.equalsGuid(other);
        }

        /**
         * Same guid, where an empty guid never matches.
         */
        public boolean matchesStrict(Guid other) {
            return !guid.isEmpty() && other != null && !other.isEmpty() && guid.equalsGuid(other);
        }

        /**
         * Same guid ignoring case and surrounding spaces.
         */
        public boolean matchesLoose(Guid other) {
            return other != null && guid.text != null && other.text != null
                    && guid.text.trim().equalsIgnoreCase(other.text.trim());
        }

        /**
         * A new guid, for a copy that must not pass for its original.
         */
        public void reset() {
            guid = new Guid(StringUtils.generateGuid());
        }
    }

    public Identity getIdentity() {
        return identity;
    }

    public boolean hasTag(String tag) {
        return identity.tag.matches(tag);
    }

    public String getName() {
        return name;
    }

    public Transform getTransform() {
        return transform;
    }

    public GameObject getParent() {
        return parent;
    }

    public List<GameObject> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public GameObject getChild(int index) {
        return children.get(index);
    }

    public void addChild(GameObject child) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(child);
        child.link(this);
    }

    public int getComponentCount() {
        return components.size();
    }

    public Component getComponent(int index) {
        return components.get(index);
    }

    public void addComponent(Component component) {
        component.gameObject = this;
        components.add(component);
        component.onAttach(this, false);
    }

    public void removeComponent(Component component) {
        if (components.remove(component)) {
            if (component.started) component.stop(this, false);
            component.onDetach(this, false);
            component.onDestroy();
            component.gameObject = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findComponent(Component.ComponentKind kind) {
        for (Component c : components) {
            if (c.getKind() == kind) return (T) c;
        }
        return null;
    }

    /**
     * Every component of the kind, in order.
     */
    public List<Component> findComponents(Component.ComponentKind kind) {
        List<Component> found = new ArrayList<>();
        for (Component c : components) {
            if (c.getKind() == kind) found.add(c);
        }
        return found;
    }

    /**
     * The first component whose type name is the given text, or null.
     */
    public Component findComponentByGuid(Guid type) {
        if (type == null) return null;
        for (Component c : components) {
            if (type.matches(c.getTypeName())) return c;
        }
        return null;
    }

    /**
     * The components named className: by type name, or for a Java component by its script class
     * (with or without the package).
     */
    public List<Component> getComponentsByName(String className) {
        List<Component> found = new ArrayList<>();
        if (className == null) return found;
        for (Component c : components) {
            if (className.equals(c.getTypeName())) {
                found.add(c);
            } else if (c instanceof com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent) {
                String script = ((com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent) c).className;
                if (script != null && (script.equals(className) || script.endsWith("." + className))) found.add(c);
            }
        }
        return found;
    }

    /**
     * The script-side components that are instances of type: a Java component gives its script,
     * any other component its runtime wrapper.
     */
    public List<JAVARuntime.Component> getComponentsOfType(Class type) {
        List<JAVARuntime.Component> found = new ArrayList<>();
        for (Component c : components) {
            JAVARuntime.Component rc;
            try {
                rc = c instanceof com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent
                        ? ((com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent) c).getInstance()
                        : c.getRuntimeComponent();
            } catch (RuntimeException e) {
                continue;
            }
            if (rc != null && type.isInstance(rc)) found.add(rc);
        }
        return found;
    }

    /**
     * V1 component records of an object from an old world, waiting to be turned into components
     * by GameObjectUtils.attachPendingComponents when the object is attached; null once done. A
     * world or object file gives them as a list "pendingComponents" of records such as
     * {"type": "Light", "light_value": {...}}.
     */
    public List<com.evnerio.granny7.Engines.Engine.ComponentsV1.Component> pendingComponents;

    public List<com.evnerio.granny7.Engines.Engine.ComponentsV1.Component> getPendingComponents() {
        return pendingComponents;
    }

    public void setPendingComponents(List<com.evnerio.granny7.Engines.Engine.ComponentsV1.Component> pendingComponents) {
        this.pendingComponents = pendingComponents;
    }

    /**
     * Links an object built in code, as link does for a loaded one, keeping its parent.
     */
    public void initialize() {
        link(parent);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabled along with every ancestor: a disabled object's children are disabled with it.
     */
    public boolean isHierarchyActive() {
        for (GameObject o = this; o != null; o = o.parent) {
            if (!o.enabled) return false;
        }
        return true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Set on objects made only to be shown in a preview, which skip background work such as
     * level-of-detail builds.
     */
    public transient boolean preview;

    public boolean isPreview() {
        return preview;
    }

    /**
     * Marks this object and its children; the world removes them at the end of the frame.
     */
    public void destroy() {
        destroyed = true;
        for (GameObject child : children) child.destroy();
    }

    /**
     * One frame of this object and its children: each component starts once, then gets update
     * while it (and this object with its ancestors) is enabled, or onDisable while not.
     */
    public void update() {
        if (destroyed) return;
        boolean on = isHierarchyActive();
        for (Component c : new ArrayList<>(components)) {
            boolean active = on && c.enabled;
            if (active && !c.started) {
                c.started = true;
                c.start(this, false);
            }
            if (active) c.update(this, false);
            else c.onDisable(this, false);
        }
        // A body is built in its object's first turn, so the scripts after it find it that frame.
        if (physics.controller != null && physics.controller.getCollisionObject() == null) physics.update(this);
        for (GameObject child : new ArrayList<>(children)) child.update();
    }

    /**
     * Before the physics step, once every object's update has run: the body takes this object's
     * pose and settings, then its children's bodies take theirs.
     */
    public void physicsPreUpdate() {
        if (destroyed) return;
        physics.update(this);
        for (GameObject child : new ArrayList<>(children)) child.physicsPreUpdate();
    }

    public void lateUpdate() {
        if (destroyed) return;
        boolean on = isHierarchyActive();
        for (Component c : new ArrayList<>(components)) {
            if (on && c.enabled && c.started) c.lateUpdate(this, false);
        }
        for (GameObject child : new ArrayList<>(children)) child.lateUpdate();
    }

    /**
     * A copy of this object and its children, as a world file would give them back, each with a
     * new guid; the copy has no parent. Components and physics controllers are copied by their own
     * clone, which carries their settings and none of their running state.
     */
    @Override
    public GameObject clone() {
        GameObject copy = AssetLoader.hierarchyGson.fromJson(AssetLoader.hierarchyGson.toJson(this), GameObject.class);
        copy.cloneComponentsFrom(this);
        copy.link(null);
        copy.resetIdentities();
        copy.attach();
        return copy;
    }

    public void cloneComponentsFrom(GameObject source) {
        for (int i = 0; i < components.size(); i++) components.set(i, source.components.get(i).clone());
        physics.controller = source.physics.controller != null ? source.physics.controller.clone() : null;
        for (int i = 0; i < children.size(); i++) children.get(i).cloneComponentsFrom(source.children.get(i));
    }

    public void resetIdentities() {
        identity.reset();
        for (GameObject child : children) child.resetIdentities();
    }

    /**
     * Reads an object and its children from the text of an object file, linked (see link) and
     * without a parent; null when the text holds no object. With addToWorld it joins the current
     * world's root objects (when there is a world); with newGuids each object gets a new guid, as
     * clone gives, instead of the one the file holds.
     */
    public static GameObject load(String json, boolean addToWorld, boolean newGuids) {
        GameObject loaded = AssetLoader.getGson().fromJson(json, GameObject.class);
        if (loaded == null) return null;
        loaded.link(null);
        if (newGuids) loaded.resetIdentities();
        if (addToWorld && app.scene2.EngineState.currentWorld != null) {
            app.scene2.EngineState.currentWorld.objects.add(loaded);
            app.scene2.EngineState.currentWorld.addToTags(loaded);
        }
        loaded.attach();
        return loaded;
    }

    /**
     * Takes out the destroyed children, telling their components.
     */
    public void removeDestroyed() {
        for (GameObject child : new ArrayList<>(children)) {
            if (child.destroyed) {
                children.remove(child);
                child.release();
            } else {
                child.removeDestroyed();
            }
        }
    }

    /**
     * Links a loaded object to its parent, and its transform, components and children to it (a
     * world file holds them without these links).
     */
    public void link(GameObject parent) {
        this.parent = parent;
        root = parent == null ? null : parent.root != null ? parent.root : parent;
        transform.gameObject = this;
        for (Component c : components) {
            c.gameObject = this;
            c.onLoad();
        }
        for (GameObject child : children) child.link(this);
    }

    /**
     * Gives the components of an object read from a file (or cloned) and of its children the attach
     * that addComponent gives an added one; link does not, as it also moves objects that have it.
     * The object's V1 records then join as their components (added, so attached once).
     */
    public void attach() {
        for (Component c : new ArrayList<>(components)) c.onAttach(this, false);
        app.scene.GameObjectUtils.attachPendingComponents(this, false);
        for (GameObject child : new ArrayList<>(children)) child.attach();
    }

    /**
     * This object's components and children are done: each gets stop, onDetach (as a component
     * taken off its object: a widget leaves the touch dispatcher) and onDestroy.
     */
    public void release() {
        for (Component c : components) {
            if (c.started) c.stop(this, false);
            c.onDetach(this, false);
            c.onDestroy();
        }
        for (GameObject child : children) child.release();
    }

    public ObjectPhysics physics = new ObjectPhysics();
    /**
     * The object whose physics body holds this object's collider shapes: itself while it has a
     * physics controller.
     */
    public transient GameObject owner;
    /**
     * The top object of this object's hierarchy; null for a top object.
     */
    public transient GameObject root;

    /**
     * UI layout links. A container component (linear or constraint layout) sets layout; the
     * object's SUIRect publishes itself, its own view and its injection each update.
     */
    public transient app.layout3.ViewLayout layout;
    public transient app.coordinator.CoordinatorLayoutAdapter suiView;
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection suiLayoutInjection;
    public transient com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect suiRect;

    public ObjectPhysics getPhysics() {
        return physics;
    }

    /**
     * After the physics step: the body's pose and contacts come back to this object, then its
     * components get their physics slot, children after their parent.
     */
    public void physicsUpdate() {
        if (destroyed) return;
        physics.physicsUpdate(this);
        boolean on = isHierarchyActive();
        for (Component c : new ArrayList<>(components)) {
            if (on && c.enabled && c.started) c.physicsUpdate(this, false);
        }
        for (GameObject child : new ArrayList<>(children)) child.physicsUpdate();
    }

    /**
     * A contact of this object's body ended: its components are told.
     */
    public void onCollisionExit(CollisionInfo info) {
        for (Component c : new ArrayList<>(components)) c.onCollisionExit(info);
    }

    /**
     * A contact of this object's body was not seen again in the last step and was dropped: its
     * components are told.
     */
    public void onCollisionStale(CollisionInfo info) {
        for (Component c : new ArrayList<>(components)) c.onCollisionStale(info);
    }

}
