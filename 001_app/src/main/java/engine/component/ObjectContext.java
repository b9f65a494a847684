/*
 * Defines what a component can ask of the object holding it: whether a component is present,
 * storing string properties, and the owning GameObject.
 */
package engine.component;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ObjectContext {

	public abstract boolean hasComponent(Component component);

	public abstract void putProperty(String param, String value);

	/**
	 * Returns the object owning this component
	 */
	public abstract GameObject getOwner();
}
