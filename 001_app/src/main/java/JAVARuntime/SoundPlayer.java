package JAVARuntime;

import annotations.Exported;

/**
 * Script-side view of the SoundPlayer component.
 */
@ClassCategory(cat = {"Sound", "Components"})
public class SoundPlayer extends Component {
    @Exported
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer instance;

    /**
     * A new player with its own engine component.
     */
    public SoundPlayer() {
        this(new com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer());
    }

    @Exported
    public SoundPlayer(com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer instance) {
        super(instance);
        this.instance = instance;
        instance.setRuntimeComponent(this);
    }

    /**
     * The sound the player plays from its next start; null clears it.
     */
    @MethodArgs(args = "file")
    public void setSoundFile(SoundFile file) {
        Thread.requestEngineThread();
        instance.file = file != null ? file.getFilePath() : null;
    }

    /**
     * Volume from 0 (silent) to 1; the player applies it on its next update.
     */
    @MethodArgs(args = "volume")
    public void setVolume(float volume) {
        Thread.requestEngineThread();
        instance.volume = volume;
    }

    @MethodArgs(args = "pitch")
    public void setPitch(float pitch) {
        Thread.requestEngineThread();
        instance.setPitch(pitch);
    }

    /**
     * The script view of the player's effect at index (an EqualizerEffect for an equalizer);
     * changes to it apply while the sound plays.
     */
    @MethodArgs(args = "index")
    public AudioEffect getEffect(int index) {
        Thread.requestEngineThread();
        return instance.effects.get(index).getRuntimeEffect();
    }

    @Override
    @Exported
    public com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return instance;
    }
}
