package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of an engine animation (a keyframe timeline).
 */
@ClassCategory(cat = "Animations")
public final class Animation {
    public @Exported transient com.evnerio.granny7.Engines.Engine.Animation.Animation instance;

    @Exported
    public Animation(com.evnerio.granny7.Engines.Engine.Animation.Animation instance) {
        this.instance = instance;
    }
}
