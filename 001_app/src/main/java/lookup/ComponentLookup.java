package lookup;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Remembers the component of one kind found on an object, so the object's component list is
 * searched again only when the remembered one has left it, or when none was found.
 */
public class ComponentLookup<T extends Component> {
    public T component;

    /**
     * The component of the kind on the object, or null when it has none.
     */
    @SuppressWarnings("unchecked")
    public T find(Component.ComponentKind kind, GameObject object) {
        if (object == null) {
            component = null;
            return null;
        }
        if (component != null
                && (component.gameObject != object || !object.components.contains(component))) {
            component = null;
        }
        if (component == null) {
            component = (T) object.findComponent(kind);
        }
        return component;
    }
}
