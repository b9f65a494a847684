package JAVARuntime;

import audio.sound.SoundClip;

import annotations.Exported;

/**
 * Script-side view of a sound clip's emitter.
 */
@ClassCategory(cat = "Sound")
public class SoundEmitter {
    @Exported
    public transient SoundClip instance;

    @Exported
    public SoundEmitter(SoundClip instance) {
        this.instance = instance;
    }
}
