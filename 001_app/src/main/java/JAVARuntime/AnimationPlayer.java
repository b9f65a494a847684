/*
 * Wraps an engine animation player for scripts, held both by the base Component and by a typed
 * field.
 */
package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of the AnimationPlayer component.
 */
@ClassCategory(cat = {"Animations", "Components"})
public class AnimationPlayer extends Component {
    public @Exported transient com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer instance;

    @Exported
    public AnimationPlayer(com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer instance) {
        // Gives getObject and callFunction the engine player.
        super(instance);
        this.instance = instance;
    }
}
