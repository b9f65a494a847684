/*
 * Defines an object that holds a game object and a vertical anchor target listener, each with a
 * getter and setter, plus an apply step.
 */
package app.constraint;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface GameObjectInjectionSlot {
	
	public void apply();
	
	public SUIConstraintInjection.VerticalAnchorTarget getListener();
	
	public void setGameObject(GameObject gameObject);
	public void setListener(SUIConstraintInjection.VerticalAnchorTarget listener);
	
	public GameObject getGameObject();
	
}
