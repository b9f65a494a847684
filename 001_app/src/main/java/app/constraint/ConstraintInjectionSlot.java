/*
 * Defines an object that can apply itself and that takes a vertical anchor target listener.
 */
package app.constraint;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface ConstraintInjectionSlot {
	
	public void apply();
	
	public void setListener(SUIConstraintInjection.VerticalAnchorTarget listener);
	
}
