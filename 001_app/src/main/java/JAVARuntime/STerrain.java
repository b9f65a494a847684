/*
 * Wraps an engine terrain component for scripts and reports that same object back to the Component
 * machinery.
 */
package JAVARuntime;

import annotations.Exported;

/**
 * Script-side handle of a terrain component.
 */
@ClassCategory(cat = {"Terrain", "Components"})
public final class STerrain extends Component {

    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain instance;

    @Exported
    public STerrain(com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain terrain) {
        super(terrain);
        this.instance = terrain;
    }

    // Delegates to the base's three-argument overload with STerrain as the class to match.
    @Exported
    @Override
    public boolean componentClassMatch(Component used, Component anotherPrevious) {
        return super.componentClassMatch(used, anotherPrevious, STerrain.class);
    }

    // Returns the wrapped terrain, the same object the constructor gave to the base, as the engine
    // component behind this view.
    @Exported
    @Override
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return instance;
    }
}
