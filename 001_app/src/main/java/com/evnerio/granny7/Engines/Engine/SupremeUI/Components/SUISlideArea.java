/*
 * Registers a UI component under its type name and, on each update, resolves an input axis by
 * name, feeds the owning rect to an event entry and derives a drag vector from the entry's current
 * touch target. The first update with a target latches a drag start point. Once the target has
 * moved at least five dips (converted to pixels) from that point, the target's per-update delta
 * becomes the drag vector, and deltas of length one or less are zeroed. The down and up flags last
 * for a single update, while pressed and released stay set until the touch state flips. Detaching
 * or destroying the component zeroes the axis value.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.scene.SceneNode;

import app.layout.RectComponent;

import app.layout2.RectMargins;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Input.VOS.Axis;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import math.MathUtil;

import ui.SizeSpec;

import input.InputHandler;

/**
 * Turns touch drags on its rect into a vector written to a named input axis. All state is
 * recomputed on each update call.
 */
public class SUISlideArea extends RectComponent {

	public static final String TYPE_NAME = "SUISlideArea";

	public static final Class TYPE_CLASS = SUISlideArea.class;
	
	static {
		// Runs once when the class loads and maps the type name to this class in the component
		// registry.
		ComponentRegistry.register(new ComponentDescriptor() {
			
			@Override
			public Class getComponentClass() {
				return SUISlideArea.TYPE_CLASS;
			}

			@Override
			public String getName() {
				return SUISlideArea.TYPE_NAME;
			}
			
		});
	}
	
	@Inspectable
	public InspectorEditor eventEditor = new InspectorEditor();
	
	@Inspectable
	private String axisName = "axisName";
	
	@Inspectable
	public int version = 0;
	
	/** The reference to native component. */
	public Component runtimeComponent;

	@Inspectable
	public final SUIEventEntry eventEntry;

	public boolean down = false; 
	
	public boolean pressed = false; 
	
	public boolean up = false; 
	
	public boolean released = false; 
	
	public final Vector2 dragVector = new Vector2();
	
	public final Vector2 dragStart = new Vector2();
	
	/**
	 * Tells whether dragStart holds a latched point; update clears it whenever no touch target
	 * exists.
	 */
	public boolean hasDragStart = false;
	
	/**
	 * -1 means the threshold has not been computed yet; update fills it in on the first update
	 * that already has a drag start.
	 */
	public float dragThreshold = -1;
	
	public final RectMargins slideRect = new RectMargins();
	
	public final RectMargins boundsRect = new RectMargins();
	
	public final Vector2 pointer = new Vector2();
	
	public final SizeSpec scratch = new SizeSpec();
	
	public Axis axis;
	
	/**
	 * Binds this component type to SUIRect; getFilter returns it.
	 */
	public final ComponentFilter typeKey = new ComponentTypeBinding(SUIRect.class, SUISlideArea.TYPE_NAME, "SUIRect");
	
	public SUISlideArea() {
		super(SUISlideArea.TYPE_NAME);
		eventEntry = new SUIEventEntry().withDispatchTouchWhenOutsideRect(false);
	}
	
	/**
	 * Constructor using custom {@link SUIEventEntry} object.
	 */
	public SUISlideArea(SUIEventEntry instance) {
		super(SUISlideArea.TYPE_NAME);
		this.eventEntry = instance;
	}
	
	/**
	 * Creates an instance bound to the axis with the given name.
	 */
	public SUISlideArea(String axisName) {
		super(SUISlideArea.TYPE_NAME);
		this.eventEntry = new SUIEventEntry().withDispatchTouchWhenOutsideRect(false);
		this.axisName = axisName;
	}

	@Override
	public Component getRuntimeComponent() {
		Component c = runtimeComponent;
		if (c == null) {
			// The native wrapper is created on first request and cached. setRuntimeComponent can
			// replace it.
			runtimeComponent = c = new JAVARuntime.SUISlideArea(this);
		}
		
		return c;
	}
	
	@Override
	public String getTypeName() {
		return SUISlideArea.TYPE_NAME;
	}

	@Override
	public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind getKind() {
		return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUISlideArea;
	}
	
	@Override
	public void setRuntimeComponent(Component runtimeComponent) {
		this.runtimeComponent = runtimeComponent;
	}
	
	public Axis getAxis() {
		return axis;
	}
	
	public SUIEventEntry getEventEntry() {
		return eventEntry;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		eventEntry.dispose();
		if (axis != null) {
			// Zeroes the axis so it does not keep the last drag vector after this component is
			// gone.
			axis.getValue().setAll(0);
		}
	}
	
	public final boolean containsPoint(RectMargins rectMargins, Vector2 pointer) {
		// The vertical origin is flipped against boundsRect.bottom, and right and bottom act as
		// width and height. With boundsRect.bottom 100, top 10 and bottom 20, lastTop is 70, so y
		// is accepted from 70 to 90.
		final int lastTop = boundsRect.bottom - rectMargins.top - rectMargins.bottom;
		
		return pointer.x >= rectMargins.left && pointer.x <= rectMargins.left + rectMargins.right &&
				pointer.y >= lastTop && pointer.y <= lastTop + rectMargins.bottom; 
	}

	/**
	 * Binds the given axis and stores its name.
	 */
	public void setAxis(Axis axis) {
		// A null axis also clears the name, so update will not look the axis up again.
		this.axisName = axis != null ? axis.getName() : null;
		this.axis = axis;
	}
	
	@Override
	public void onDetach(GameObject gameObject, boolean isPooled) {
		super.onDetach(gameObject, isPooled);
		
		// Also resets the axis below, so a detached area leaves no value behind on the shared
		// axis.
		this.eventEntry.deactivate();
		
		//set up/down properties to their initials
		if (down) {
			down = false;
			pressed = false;
		}
		
		if (up) {
			up = false;
			released = false;
		}
		
		//reset the axis value
		if (this.axis != null) {
			this.axis.getValue().setAll(0.0f);
		}
	}
	
	@Override
	public void update(GameObject attachedTo, boolean isPooled) {
		super.update(attachedTo, isPooled);
		
		// After this, version is 1, so the upgrade runs only once per instance.
		if (version < 1) {
			version = 1;
			//once the version was updated, the old objects will be "upgraded"
			this.eventEntry.withDispatchTouchWhenOutsideRect(false);
		}
		
		// The checks run in this order: an empty name drops the axis, an axis whose name no longer
		// matches is dropped, and a missing axis is then looked up. Changing axisName therefore
		// rebinds on the next update.
		if (axisName == null || axisName.isEmpty()) {
			axis = null;
		}
		
		if (axis != null && !axis.hasName(axisName)) {
			axis = null;
		}
		
		// Runs again on every update while axis is still null.
		if (axis == null && axisName != null && !axisName.isEmpty()) {
			//set the axis
			axis = InputHandler.findAxis(axisName);
		}
		
		//reset
		if (down) {
			// down and up are one-update pulses and are cleared here before the touch state below
			// may set them again.
			down = false;
		}
		
		if (up) {
			up = false;
		}
		
		SUIRect rect = super.rect;
		if (rect != null) {
			// The entry is refreshed before getCurrentTarget is read, so the target reflects this
			// update's rect.
			this.eventEntry.updateTouchTarget(rect, null);
		} else {
			//if there is no related rect, deactivate the event
			this.eventEntry.deactivate();
		}
		
		final SceneNode touchTarget = this.eventEntry.getCurrentTarget();
		
		if (touchTarget != null) {
			if (!hasDragStart) {
				dragStart.set(touchTarget.getPosition());
				hasDragStart = true;
			} else {
				// Computed lazily from five dips.
				if (dragThreshold == -1) {
					dragThreshold = MathUtil.dipToPixels(5);
				}
				
				final float distSquared = touchTarget.getPosition().distanceSquared(dragStart); 
				
				//if the drag vector was outside threshold, calculate movement by the delta
				if (distSquared >= dragThreshold * dragThreshold) {
					touchTarget.getDelta(this.dragVector);
					// Deltas of length one or less are zeroed, so the axis reads no movement.
					if (this.dragVector.getLength() <= 1) {
						this.dragVector.setAll(0);
					}
				}
			}
		} else {
			// With no target, all drag state is cleared so the next contact latches a fresh start.
			dragVector.setAll(0);
			dragStart.setAll(0);
			hasDragStart = false;
		}
		
		if (this.eventEntry.isTouching()) {
			released = false;
			
			// pressed stays true while touching, so down turns true only on the first touching
			// update.
			if (!down && !pressed) {
				down = true;
				pressed = true;
			}
		} else {
			pressed = false;
			
			// released starts false, so up also fires on the first untouched update after
			// construction.
			if (!up && !released) {
				up = true;
				released = true;
			}
		}
		
		// The axis receives the vector on every update, including zero when nothing is touched.
		if (axis != null) {
			axis.getValue().set(dragVector);
		}
	}

	@Override
	public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
		// Only the event entry is carried over; axisName, version and drag state take the
		// constructor defaults.
		return new SUISlideArea(this.eventEntry.clone());
	}

	public ComponentFilter getFilter() {
		return typeKey;
	}

	public String getAxisName() {
		return axisName;
	}

	public void setAxisName(String name) {
		if (name == null || name.isEmpty()) {
			// An empty name is rejected with the same NullPointerException as null.
			throw new NullPointerException("Key name can't be empty or null");
		}
		
		this.axisName = name;
	}

	public boolean isDown() {
		return down;
	}

	public boolean isPressed() {
		// Reads the entry directly rather than the pressed field, so it is current even before
		// update runs.
		return this.eventEntry.isTouching();
	}

	public boolean isUp() {
		return up;
	}
	
}
