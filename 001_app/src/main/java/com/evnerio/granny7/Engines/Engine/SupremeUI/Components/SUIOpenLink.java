/*
 * Opens a web link while the game is playing, triggered from an SUIButton or SUIKeyEventListener
 * on the same game object. The link is held as a Guid and turned into a string only at the moment
 * it is opened. Loading the class registers it with the component registry, and a runtime wrapper
 * is created on first request and then reused.
 */
package com.evnerio.granny7.Engines.Engine.SupremeUI.Components;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import app.text.Guid;

import app.util.Browser;

import inspector.Inspectable;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import editor.EditorState;

public class SUIOpenLink extends com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component {
    public static final String TYPE_NAME = "SUIOpenLink";
    public static final Class<SUIOpenLink> TYPE = SUIOpenLink.class;
    @Inspectable
    public Guid URL = null;
    public JAVARuntime.Component runtimeComponent;

    static {
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class<?> getComponentClass() {
                return TYPE;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    public SUIOpenLink() {
        super(TYPE_NAME);
    }

    public SUIOpenLink(final Guid URL) {
        super(TYPE_NAME);
        this.URL = URL;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // The wrapper is built on the first request and cached, so later calls return the same
        // instance until setRuntimeComponent replaces it.
        if (this.runtimeComponent == null) {
            this.runtimeComponent = new JAVARuntime.SUIOpenLink(this);
        }
        return this.runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }

    public Guid getURL() {
        return URL;
    }

    public String getURLString() {
        return Guid.asString(URL);
    }

    public void setURL(String link) {
        // Always wraps the text in a new Guid, whereas setURLObject stores the given Guid as it
        // is.
        this.URL = new Guid(link);
    }

    public void setURLObject(Guid link) {
        this.URL = link;
    }

    // Opens the link as soon as a button or key listener on the same object is pressed.
    @Override
    public void update(GameObject gameObject, boolean firstAdding) {
        super.update(gameObject, firstAdding);
        // Outside play mode nothing fires, so pressing a button in the editor never opens a
        // browser.
        if (!EditorState.isPlaying()) return;
        if (URL == null || URL.isEmpty()) return;
        for (int i = 0; i < gameObject.getComponentCount(); ++i) {
            final Component component = gameObject.getComponent(i);
            if (component instanceof SUIButton && ((SUIButton) component).isDown()
                    || component instanceof SUIKeyEventListener && ((SUIKeyEventListener) component).isDown()) {
                openURL();
                // Stopping at the first pressed trigger opens the link at most once per update,
                // even when a button and a key listener are both down.
                break;
            }
        }
    }

    @Override
    public Component clone() {
        // Only the URL is carried over, via Guid.copyOf; the clone gets its own runtime wrapper
        // lazily.
        return new SUIOpenLink(Guid.copyOf(URL));
    }

    public void openURL() {
        Browser.open(getURLString());
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.SUIOpenLink;
    }

}
