/*
 * Registers a text UI component that implements an item provider. On each update that finds a
 * rect, it pushes the rect into its text entry and marks itself bound. Its single item is the
 * entry's widget, and refresh clears the bound mark, so isEmpty reports true until the next such
 * update. The measure methods compute text width and height from the entry's loaded font metrics
 * and scale, splitting strings on newlines.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.layout.RectComponent;

import app.view.ItemProvider;

import app.font.LoadedFont;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUITextEntry;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;

import java.util.Objects;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui.widgets.WidgetBase;

public class SUIText extends RectComponent  implements ItemProvider {
	
	public static final String TYPE_NAME = "SUIText";
	
	public static final Class TYPE_CLASS = SUIText.class;
	
	static {
		// Runs once when the class loads and maps the type name to this class in the component
		// registry.
		ComponentRegistry.register(new ComponentDescriptor() {
			
			@Override
			public Class getComponentClass() {
				return SUIText.TYPE_CLASS;
			}

			@Override
			public String getName() {
				return SUIText.TYPE_NAME;
			}
			
		});
	}
	
	public Component runtimeComponent;
	
	/**
	 * Set by update when a rect exists and cleared by refresh.
	 */
	public boolean bound = false;

	public final ComponentFilter typeKey = new ComponentTypeBinding(SUIRect.class, SUIText.TYPE_NAME, "SUIRect");

	@Inspectable
	public final SUITextEntry textEntry;
	
	public SUIText() {
		super(SUIText.TYPE_NAME);
		this.textEntry = new SUITextEntry();
	}
	
	/**
	 * Constructor using custom {@link SUITextEntry} object.
	 */
	public SUIText(SUITextEntry instance) {
		super(SUIText.TYPE_NAME);
		this.textEntry = instance;
	}
	
	@Override
	public Component getRuntimeComponent() {
		Component c = this.runtimeComponent;
		if (c == null) {
			// The native wrapper is created on first request and cached until setRuntimeComponent
			// replaces it.
			this.runtimeComponent = c = new JAVARuntime.SUIText(this);
		}
		
		return c;
	}

	@Override
	public String getTypeName() {
		return SUIText.TYPE_NAME;
	}
	
	@Override
	public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind getKind() {
		return com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind.SUIText;
	}

	@Override
	public void setRuntimeComponent(Component runtimeComponent) {
		this.runtimeComponent = runtimeComponent;
	}
	
	public SUITextEntry getTextEntry() {
		return textEntry;
	}

	@Override
	public WidgetBase getItem(int position) {
		// position is ignored because size always reports a single item.
		return this.textEntry.getGuiText();
	}

	@Override
	public boolean isEmpty() {
		// Empty unless bound: false from an attach that found a rect until refresh clears it.
		return bound ? false : true;
	}

	@Override
	public void update(GameObject attachedTo, boolean isPooled) {
		super.update(attachedTo, isPooled);
		
		SUIRect rect = super.rect;
		if (rect != null) {
			this.textEntry.updateGuiText(rect, this);
			bound = true;
		}
	}

	@Override
	public void refresh() {
		//remove the binding
		bound = false;
	}

	@Override
	public int size() {
		return 1;
	}

	public String getText() {
		return getTextEntry().getText();
	}

	@Override
	public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
		// Only the text entry is carried over; runtimeComponent and bound start fresh.
		return new SUIText(this.textEntry.clone());
	}
	
	/**
	 * Get the text width.
	 */
	public float measureWidth(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		
		// String.split drops trailing empty strings, so "ab\n" measures as the single line "ab".
		return measureWidth(text.split("\n"));
	}
	
	/**
	 * Get the text width. The {@code lines} is treated as is provided, even for empty elements
	 * (so plan accordingly).
	 * 
	 * @param lines the string split into lines.
	 * @return the width of the widest line
	 */
	public float measureWidth(String[] lines) {
		LoadedFont font = this.textEntry.getFont();
		float scaleX = this.textEntry.getScale(); 
		
		// Throws NullPointerException with this message when the entry has no font.
		Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");
		
		float maxLength = 0;
		
		for (int i = 0; i < lines.length; i++) {
			float length = 0;
			String line = lines[i];
			int lineLength = line.length();
			
			for (int charIndex = 0; charIndex < lineLength; charIndex++) {
				// Characters are indexed from code 32 (space) into the width table. Codes below
				// 32, and codes 257 and above, fall back to slot 224.
				int letterIndex = line.charAt(charIndex) - 32;
				if (letterIndex < 0 || letterIndex >= 225) letterIndex = 224;
				
				// For example, a glyph width of 50 at scale 2 adds 50 * 2 * 0.18 = 18.
				length += font.getFontData().charWidths[letterIndex] * scaleX * 0.18f;
			}
			
			//Spacing mod
			float spacingAddition = 0;
			// Spacing goes only between characters: a 4-character line with charSpacing 5 at scale
			// 1 adds 3 * 5 * 0.18 = 2.7.
			if (lineLength > 1) spacingAddition = (lineLength - 1) * font.getFontData().charSpacing * scaleX * 0.18f;
			
			length += spacingAddition;
			
			// The widest line wins; empty entries measure 0, and an empty array returns 0.
			if (length >= maxLength) {
				maxLength = length;
			}
		}
			
		return maxLength;
	}
	
	public float measureHeight(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		
		// Trailing newlines add no height, because split drops the empty lines they produce.
		return measureHeight(text.split("\n"));
	}
	
	/**
	 * Get the text height. The {@code lines} is treated as is provided, even for empty elements
	 * (so plan accordingly).
	 * 
	 * @param lines the string split into lines.
	 * @return the text height.
	 */
	public float measureHeight(String[] lines) {
		// A null array measures 0 here, before the font is checked.
		if (lines == null) return 0;
		
		LoadedFont font = this.textEntry.getFont();
		float scaleY = this.textEntry.getScale();
		
		Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");
		
		// For example, lineHeight 100, scale 1 and 3 lines give 100 * 0.18 * 3 / 2 = 27.
		return font.getFontData().lineHeight * scaleY * 0.18f * lines.length / 2.0f;
	}

	public ComponentFilter getFilter() {
		return typeKey;
	}

	public void setText(String str) {
		getTextEntry().setText(str);
	}
}
