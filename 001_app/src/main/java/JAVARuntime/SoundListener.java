/*
 * Script-side sound listener component that wraps an engine SoundListener component. The two
 * objects are linked both ways: this wrapper holds the engine component, and the engine component
 * is given this wrapper through setRuntimeComponent.
 */
package JAVARuntime;

import annotations.Exported;

@ClassCategory(cat={"Sound", "Components"})
public class SoundListener extends Component {
    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundListener component;

    public SoundListener() {
        // The no-argument form creates a new engine listener so that every wrapper has a component
        // to wrap.
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundListener());
    }

    @Exported
    public SoundListener(com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundListener component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component, which completes the two-way link.
        component.setRuntimeComponent(this);
    }

    @Override
    @Exported
    public boolean componentClassMatch(Component obj1, Component obj2) {
        // Passes SoundListener.class to the base check so that matching happens against this
        // wrapper type.
        return super.componentClassMatch(obj1, obj2, SoundListener.class);
    }

    @Override
    @Exported
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
