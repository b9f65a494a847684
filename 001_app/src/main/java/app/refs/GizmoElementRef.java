/*
 * Wraps a gizmo element in a weak reference, so holding this object does not keep the element from
 * being garbage collected.
 */
package app.refs;

import JAVARuntime.GizmoElement;

import java.lang.ref.WeakReference;

public class GizmoElementRef {
	
	public WeakReference<GizmoElement> elementRef = null;
	
	public GizmoElementRef(GizmoElement element) {
		this.elementRef = new WeakReference<>(element);
	}
	
	public GizmoElement getElement() {
		return this.elementRef.get();
	}
	
	/**
	 * isAlive and isPresent run the same test, and both turn false once the element has been
	 * collected.
	 */
	public boolean isAlive() {
		return this.elementRef.get() != null;
	}
	
	public boolean isPresent() {
		return this.elementRef.get() != null;
	}
}
