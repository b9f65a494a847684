/*
 * Defines an object that can apply itself and that takes a horizontal anchor target listener.
 */
package app.constraint;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface ConstraintInjectionTarget {
	
	public void apply();
	public void setListener(SUIConstraintInjection.HorizontalAnchorTarget listener);
	
}
