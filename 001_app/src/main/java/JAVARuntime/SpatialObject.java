package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;

import assets.AssetLoader;
import host.EngineHost;

/**
 * Script-side wrapper of an engine GameObject.
 */
public class SpatialObject {
    public transient GameObject instance;
    public transient Transform transform;

    public SpatialObject(String name) {
        this(new GameObject(name));
    }

    public SpatialObject(GameObject instance) {
        this.instance = instance;
        this.transform = new Transform(instance.transform);
    }

    public String getName() {
        return instance.getName();
    }

    public Transform getTransform() {
        return transform;
    }

    public Vector3 getPosition() {
        return transform.getPosition();
    }

    public void setPosition(Vector3 position) {
        transform.setPosition(position);
    }

    public Vector3 getGlobalPosition() {
        return transform.getGlobalPosition();
    }

    public Vector3 getGlobalScale() {
        return new Vector3(instance.transform.getGlobalScale());
    }

    public Quaternion getRotation() {
        return transform.getRotation();
    }

    public Vector3 forward() {
        return transform.forward();
    }

    public Vector3 right() {
        return transform.right();
    }

    public void rotateInSeconds(float x, float y, float z) {
        transform.rotateInSeconds(x, y, z);
    }

    public void lookToIgnoreY(SpatialObject target) {
        transform.lookToIgnoreY(target);
    }

    public void lerpLookToIgnoreY(SpatialObject target, float f) {
        transform.lerpLookToIgnoreY(target, f);
    }

    public float distance(SpatialObject other) {
        return getGlobalPosition().sub(other.getGlobalPosition()).length();
    }

    /**
     * Moves to the other object's place in the world.
     */
    public void teleportTo(SpatialObject other) {
        Vector3 target = other.getGlobalPosition();
        GameObject parent = instance.getParent();
        if (parent == null) {
            instance.transform.setPosition(target.instance);
        } else {
            Vector3 from = getGlobalPosition(), local = getPosition();
            local.set(local.getX() + target.getX() - from.getX(), local.getY() + target.getY() - from.getY(),
                    local.getZ() + target.getZ() - from.getZ());
        }
    }

    public void destroy() {
        instance.destroy();
    }

    public boolean isEnabled() {
        return instance.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        instance.enabled = enabled;
    }

    /**
     * A static object stays where it was placed: its body and animations never move it.
     */
    public void setStatic(boolean isStatic) {
        instance.transform.transformType = isStatic
                ? com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.TransformType.STATIC
                : com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.TransformType.DYNAMIC;
    }

    public SpatialObject getParent() {
        return instance.getParent() == null ? null : instance.getParent().getSelf();
    }

    public void setParent(SpatialObject parent) {
        app.scene2.GameObjectHierarchy.setParent(instance, parent.instance, true);
    }

    /**
     * Takes the object off its parent into the running world's root objects; it keeps its place,
     * rotation and size in the world.
     */
    public void removeParent() {
        if (instance.parent == null) return;
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 position = instance.transform.getGlobalPosition();
        com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion rotation = instance.transform.getGlobalRotation();
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 scale = instance.transform.getGlobalScale();
        app.scene2.GameObjectHierarchy.remove(instance);
        instance.link(null);
        if (app.scene2.EngineState.currentWorld != null) app.scene2.EngineState.currentWorld.objects.add(instance);
        instance.transform.setScale(scale);
        app.scene2.GameObjectHierarchy.place(instance, position, rotation);
    }

    public int getChildCount() {
        return instance.getChildCount();
    }

    public SpatialObject getChildAt(int index) {
        return instance.getChild(index).getSelf();
    }

    public int componentCount() {
        return instance.getComponentCount();
    }

    /**
     * The script-side view of the index-th component: the script itself for a Java script.
     */
    public Component getComponentsAt(int index) {
        return instance.getComponent(index).getRuntimeComponent();
    }

    /**
     * The first component on this object of the given script or wrapper class, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findComponent(Class<T> type) {
        for (int i = 0; i < componentCount(); i++) {
            Component c = getComponentsAt(i);
            if (type.isInstance(c)) return (T) c;
        }
        return null;
    }

    /**
     * findComponent on this object, then on its children, depth first.
     */
    public <T extends Component> T findComponentInChildren(Class<T> type) {
        T found = findComponent(type);
        for (int i = 0; found == null && i < getChildCount(); i++) {
            found = getChildAt(i).findComponentInChildren(type);
        }
        return found;
    }

    /**
     * Makes a new object from the object file at this object's place in the world, among the
     * world's root objects; it starts with the next frame.
     */
    public SpatialObject instantiate(ObjectFile file) {
        GameObject spawned = GameObject.load(AssetLoader.readAsset(file.getFilePath(), EngineHost.getContext()), true, false);
        spawned.transform.setPosition(instance.transform.getGlobalPosition());
        return spawned.getSelf();
    }

    public transient ObjectPhysics physics;

    /**
     * The script-side view of this object's physics.
     */
    public ObjectPhysics getPhysics() {
        if (physics == null || physics.objectPhysics != instance.physics) physics = new ObjectPhysics(instance.physics);
        return physics;
    }

    /**
     * Whether this object's physics body touches something: it kept a contact from the last physics
     * step.
     */
    public boolean isColliding() {
        PhysicsController controller = instance.physics.getComponent();
        return controller != null && controller.getContactCount() > 0;
    }

    /**
     * Adds the component to this object: the script-side view of an engine component brings that
     * component; a script gets a Java script host, and starts with the next frame.
     */
    public void addComponent(Component component) {
        if (component.engineComponent != null) {
            instance.addComponent(component.engineComponent);
            return;
        }
        JavaComponent host = new JavaComponent(component.getClass().getSimpleName());
        host.instance = component;
        instance.addComponent(host);
        host.bind();
    }
}
