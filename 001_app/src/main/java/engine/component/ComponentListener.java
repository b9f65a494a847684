package engine.component;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

/**
 * Receives add and remove notifications for components of one object.
 */
public interface ComponentListener {

    /* notifies a component is added to the object */
    public abstract void onComponentAdded(Component component);

    /* notifies a component is removed from the object */
    public abstract void onComponentRemoved(Component component);
}
