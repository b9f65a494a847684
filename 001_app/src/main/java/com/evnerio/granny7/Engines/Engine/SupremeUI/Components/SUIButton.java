/*
 * Turns touches on a rect into two button states that scripts can poll. Each update first clears
 * the one-frame down flag. It then points the event entry at the current rect, or deactivates it
 * when there is none, and raises down only on the first frame the entry reports a touch. isPressed
 * reads the entry directly, so it stays true for as long as the touch lasts. Disabling drops both
 * flags and the touch, and detaching disposes the entry.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.layout.RectComponent;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

/**
 * A touchable rect: down on the frame a touch lands on it, pressed while it is held. Scripts read it through JAVARuntime.SUIButton.
 */
public class SUIButton extends RectComponent {
    public static final String NAME = "SUIButton";
    public static final Class TYPE_CLASS = SUIButton.class;
    public Component runtimeComponent;

    static {
        // Registration runs once, when the class is loaded, so the registry knows the button by
        // NAME.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SUIButton.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return NAME;
            }
        });
    }

    @Inspectable
    public InspectorEditor eventEditor = new InspectorEditor();
    @Inspectable
    public final SUIEventEntry eventEntry;
    /**
     * down lasts one frame; wasDown keeps it from repeating while the touch is held.
     */
    public boolean down = false, wasDown = false;

    public SUIButton() {
        super(NAME);
        eventEntry = new SUIEventEntry();
    }

    public SUIButton(SUIEventEntry eventEntry) {
        super(NAME);
        this.eventEntry = eventEntry;
    }

    @Override
    public Component getRuntimeComponent() {
        // The wrapper is made on first request and then reused, so every script call gets the same
        // one.
        if (runtimeComponent == null) {
            runtimeComponent = new JAVARuntime.SUIButton(this);
        }
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(Component component) {
        this.runtimeComponent = component;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIButton;
    }

    @Override
    public void update(GameObject gameObject, boolean fromProject) {
        super.update(gameObject, fromProject);
        if (down) down = false;
        if (rect != null) {
            eventEntry.updateTouchTarget(rect, null);
        } else {
            eventEntry.deactivate();
        }
        // Example: a touch held through frames 1 to 3 makes down true only on frame 1. On frame 4
        // the touch has ended, wasDown clears, and a new touch can raise down again.
        if (eventEntry.isTouching()) {
            if (!wasDown) {
                down = true;
                wasDown = true;
            }
        } else {
            wasDown = false;
        }
    }

    @Override
    public void onDisable(GameObject gameObject, boolean fromProject) {
        super.onDisable(gameObject, fromProject);
        eventEntry.deactivate();
        down = wasDown = false;
    }

    @Override
    public void onDetach(GameObject gameObject, boolean recursive) {
        super.onDetach(gameObject, recursive);
        eventEntry.dispose();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isPressed() {
        return eventEntry.isTouching();
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy gets a cloned event entry and starts with both flags false and no script
        // wrapper.
        return new SUIButton(eventEntry.clone());
    }
}
