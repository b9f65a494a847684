/*
 * Default filter whose methods return fixed answers: it rejects any single component, accepts any
 * list or pair, and reports itself inactive unless a subclass overrides these.
 */
package engine.component;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import java.util.List;

public class ComponentFilter {

    public boolean filterComponent(Component cpnt) {
        return false;
    }

    public boolean filterList(List<Component> cpnt) {
        return true;
    }

    public boolean filterPair(List<Component> list1, List<Component> list2, ObjectContext objectContext) {
        return true;
    }

    public boolean isActive() {
        return false;
    }
}
