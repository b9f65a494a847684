/*
 * Makes the touch state of this component's rect drive a named input key. Each update call
 * resolves boundKey from keyName and clears the one-frame down and up flags. It then refreshes the
 * event entry, derives the press and release edges from its touching state, and copies pressed,
 * down and up into the key. onDisable releases the key once per disable, using keyPending, which
 * update clears; onDetach clears all three key flags and disposes the entry.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import app.layout.RectComponent;
import app.layout2.RectMargins;
import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Input.VOS.Key;

import inspector.Inspectable;

import engine.component.ComponentFilter;
import engine.component.ComponentTypeBinding;
import input.InputHandler;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import ui.SizeSpec;

public class SUIKeyEventListener extends RectComponent{
    public static final String NAME = "SUIKeyEventListener";
    public static final Class TYPE_CLASS = SUIKeyEventListener.class;
    public Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return SUIKeyEventListener.TYPE_CLASS;
            }

            @Override
            public String getName() {
                return "SUIKeyEventListener";
            }
        });
    }

    @Override
    public Component getRuntimeComponent() {
        if(this.runtimeComponent == null) {
            this.runtimeComponent = new JAVARuntime.SUIKeyEventListener(this);
        }
        return this.runtimeComponent;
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
        return ComponentKind.SUIKeyEventListener;
    }

    /**
     * Resolved from keyName in update; it receives the pressed, down and up states.
     */
    public Key boundKey;

    /**
     * A null or empty name unlinks the key and stops update from looking one up.
     */
    @Inspectable
    private Guid keyName = new Guid("keyName");
    // editor properties
    @Inspectable
    public InspectorEditor eventEditor = new InspectorEditor(); // don't remove
    // event properties
    @Inspectable
    public final SUIEventEntry eventEntry;
    // click
    public boolean down = false, wasDown = false, up = false,
        wasUp = true;
    // Aux
    public final RectMargins bounds = new RectMargins(),
            screenBounds = new RectMargins();
    public final Vector2 localPosition = new Vector2();
    public final SizeSpec gestureHelper = new SizeSpec();  // don't remove
    /**
     * Set by onDisable after it releases the key and cleared at the end of update, so repeated
     * onDisable calls without an update release the key only once.
     */
    public boolean keyPending = false;

    public SUIKeyEventListener()
    {
        super(NAME);
        eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(Guid keyName)
    {
        super(NAME);
        this.keyName = keyName;
        eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(String keyName)
    {
        super(NAME);
        this.keyName = new Guid(keyName);
        eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(Guid keyName, SUIEventEntry eventEntry)
    {
        super(NAME);
        this.keyName = keyName;
        this.eventEntry = eventEntry;
    }

    public SUIKeyEventListener(String keyName, SUIEventEntry eventEntry)
    {
        super(NAME);
        this.keyName = new Guid(keyName);
        this.eventEntry = eventEntry;
    }

    public final ComponentFilter componentType
         = new ComponentTypeBinding(SUIRect.class, NAME, "SUIRect");
    public ComponentFilter getFilter() { return componentType; }

    /** Get the event entry object
     * @return The event entry */
    public SUIEventEntry getEventEntry()
    {
        return eventEntry;
    }

    /** Get the bound key
     * @return The key object or null if the binding has failed */
    public Key getBoundKey()
    {
        return boundKey;
    }

    /**
     * Called when the component is detached
     */
    @Override
    public void onDetach(GameObject gameObject, boolean recursive)
    {
        super.onDetach(gameObject, recursive);
        if (boundKey != null) {
            boundKey.setPressed( false );
            boundKey.setDown( false );
            boundKey.setUp( false );
        }
        eventEntry.dispose();
    }

    /** Get the key name
     * @return The key name */
    public Guid getKeyName()
    {
        // Returns a copy, so callers cannot change the stored name through it.
        return keyName != null ? keyName.clone() : null;
    }

    /**
     * The margins hold left, a y offset from the top, width in right and height in bottom; y is
     * flipped using screenBounds.bottom as the total height. With screenBounds.bottom 1000, top
     * 100 and height 50, y must lie between 850 and 900.
     */
    public final boolean isPointInside(RectMargins margins,
            Vector2 pos) {
        int y2 = screenBounds.bottom - margins.top - margins.bottom;
        return pos.x >= margins.left
                && pos.x <= margins.left + margins.right
                && pos.y >= y2
                && pos.y <= y2 + margins.bottom;
    }

    /** Set the key object
     * @param key The key object to link to */
    public void setBoundKey(Key key)
    {
        // A null key also clears the name, so update skips the lookup.
        keyName = key != null ? new Guid(key.getName()) : null;
        boundKey = key;
    }

    /** Set the key name
     * @param keyName The key name to set */
    public void setKeyName2(Guid keyName) 
    {
        // Stores a copy, so later changes to the caller's Guid do not affect this listener.
        this.keyName = Guid.copyOf(keyName);
    }

    @Override
    public void onDisable(GameObject gameObject, boolean fromProject)
    {
        super.onDisable(gameObject, fromProject);
        eventEntry.deactivate();
        // keyPending makes the key release happen once per disable. update clears it. The up
        // flag is passed through as it stands.
        if (!keyPending) {
            if (boundKey != null) {
                boundKey.setPressed( false );
                boundKey.setDown( false );
                boundKey.setUp( up );
            }
            keyPending = true;
        }
        if (down) {
            down = false;
            wasDown = false;
        }
        if (up) {
            up = false;
            wasUp = true;
        }
    }

    @Override
    public void update(GameObject gameObject, boolean fromProject)
    {
        super.update(gameObject, fromProject);
        // The key is dropped when the name is empty or does not match, or when hasName throws (the
        // stack trace is printed); it is then looked up through InputHandler by the name's string
        // form.
        if (keyName == null || keyName.isEmpty()) boundKey = null;
        if (boundKey != null) {
            if (keyName != null && !keyName.isEmpty()) {
                try {
                    if (!boundKey.hasName( Guid.asString(keyName) )) {
                        boundKey = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    boundKey = null;
                }
            } else {
                boundKey = null;
            }
        }
        if (boundKey == null && (keyName != null && !keyName.isEmpty())) {
            boundKey = InputHandler.getKey(Guid.asString(keyName));
        }
        // down and up last one update only; they are raised again below only on an edge.
        if (down) down = false;
        if (up) up = false;

        if (rect != null) {
            // No listener is passed because only the touching state is used here, not the touch
            // position.
            eventEntry.updateTouchTarget(rect, null);
        } else {
            eventEntry.deactivate();
        }
        // handle clicks
        if (eventEntry.isTouching()) {
            wasUp = false;
            if (!down && !wasDown) {
                down = true;
                wasDown = true;
            }
        } else {
            wasDown = false;
            if (!up && !wasUp) {
                up = true;
                wasUp = true;
            }
        }

        if (boundKey != null) {
            // The key mirrors this component's state on each update in which a key is bound.
            boundKey.setPressed( isPressed() );
            boundKey.setDown( isDown() );
            boundKey.setUp( isUp() );
        }
        keyPending = false;
    }

    public boolean isDown()
    {
        return down;
    }

    public boolean isPressed()
    {
        return eventEntry.isTouching();
    }

    public boolean isUp()
    {
        return up;
    }

    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component clone()
    {
        // Copies the key name and clones the event entry; the flags and boundKey start fresh.
        return new SUIKeyEventListener(Guid.copyOf( keyName ), eventEntry.clone());
    }

    /** Set the key name
     * @param keyName The key name to set */
    public void setKeyName(String keyName)
    {
        this.keyName = new Guid(keyName);
    }
}
