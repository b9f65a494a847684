/*
 * Base type for injections that adjust a SizeSpec for a SUIRect. deserialize reads the type-name
 * field of a JSON object and lets Gson build one of three concrete injection classes, matched
 * case-insensitively. Most methods throw unless a subclass overrides them, and reset does nothing
 * by default. getDeclaredFields2 reflects over getTargetClass once and caches the resulting array
 * on the instance.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;

import assets.AssetLoader;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONException;

import inspector.Inspectable;

import ui.SizeSpec;

/**
 * Base class of layout injections; subclasses are picked by their serialized type name.
 */
public class SUILayoutInjection implements Serializable {
	
	/**
	 * deserialize reads this value, so it must match one of the three known names for the object
	 * to load.
	 */
	@Inspectable
	public String serializedSUILayoutInjectionType = null;
	
	/**
	 * The rect the injection works on, set through setRect.
	 */
	public SUIRect rect;
	
	public Field[] declaredFields;

	public SUILayoutInjection(String serializedSUILayoutInjectionType) {
		this.serializedSUILayoutInjectionType = serializedSUILayoutInjectionType;
	}
	
	public static SUILayoutInjection deserialize(JsonObject o) throws JSONException {
		Gson g = AssetLoader.getGson();
		
		// If the field is absent, get returns null and getAsString throws.
		String name = o.get("serializedSUILayoutInjectionType").getAsString();
		
		if ("SUICoordinatorInjection".equalsIgnoreCase(name)) {
			return g.fromJson(o, SUICoordinatorInjection.class);	
		} else if ("SUIConstraintInjection".equalsIgnoreCase(name)) {
			return g.fromJson(o, SUIConstraintInjection.class);
		} else if ("SUILinearInjection".equalsIgnoreCase(name)) {
			return g.fromJson(o, SUILinearInjection.class);
		} else {
			// Unknown names are only logged, and the method then returns null, so callers must
			// handle a null result.
			System.out.println("Unknown SUILayoutInjection type " + name);
		}
		
		return null;
	}
	
	public boolean isValid() {
		// These base versions throw, so a subclass that misses an override fails on its first
		// call.
		throw new RuntimeException("Override this method!");
	}

	@Override
	public SUILayoutInjection clone() {
		throw new RuntimeException("Override this method!");
	}

	public void reset() {
		
	}

	public SizeSpec inject(SizeSpec sizeSpec) {
		throw new RuntimeException("Override this method!");
	}
	
	public SizeSpec injectCoordinates(SizeSpec sizeSpec) {
		throw new RuntimeException("Override this method!");
	}
	
	public SizeSpec injectSize(SizeSpec sizeSpec) {
		throw new RuntimeException("Override this method!");
	}
	
	public SizeSpec injectPosition(SizeSpec sizeSpec) {
		throw new RuntimeException("Override this method!");
	}

	/** The target class for injection. */
	public Class getTargetClass() {
		throw new RuntimeException("Override this method!");
	}

	/** Caches the declared fields of the target class. */
	public Field[] getDeclaredFields2() {
		Field[] fields = this.declaredFields;
		if (fields == null) {
			// Filled once per instance and never refreshed.
			fields = getTargetClass().getDeclaredFields();
			this.declaredFields = fields;
		}
		
		return fields;
	}

	public SUIRect getRect() {
		return rect;
	}

	public void setRect(SUIRect rect) {
		this.rect = rect;
	}

}
