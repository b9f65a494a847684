/*
 * Wraps an engine bass boost effect for scripts, keeping it typed here while AudioEffect takes its
 * serialised type name.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.BassBoost;

import annotations.Exported;

/**
 * Script-side view of the bass boost effect.
 */
@ClassCategory(cat = "SoundEffects")
public class BassBoostEffect extends AudioEffect {
    @Exported
    public transient BassBoost effect;

    @Exported
    public BassBoostEffect(BassBoost effect) {
        super(effect);
        this.effect = effect;
    }
}
