package engine.component;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import java.util.List;

/**
 * Filter of a component that needs another one on the same object: a list of components passes
 * only when it holds an instance of the required class (an SUIText needs its SUIRect).
 */
public class ComponentTypeBinding extends ComponentFilter {
    public final Class requiredClass;
    public final String typeName;
    public final String requiredName;

    public ComponentTypeBinding(Class requiredClass, String typeName, String requiredName) {
        this.requiredClass = requiredClass;
        this.typeName = typeName;
        this.requiredName = requiredName;
    }

    @Override
    public boolean filterList(List<Component> components) {
        for (int i = 0; i < components.size(); i++) {
            if (requiredClass.isInstance(components.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
