package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of a sound player's audio effect.
 */
@ClassCategory(cat = "SoundEffects")
public class AudioEffect {
    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect instance;
    /**
     * The effect's type name, e.g. "Equalizer".
     */
    public String type;

    @Exported
    public AudioEffect(com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect instance) {
        this.instance = instance;
        this.type = instance.serialisedType;
    }

    /**
     * Names the effect type only; no engine effect is attached.
     */
    public AudioEffect(String type) {
        this.type = type;
    }
}
