/*
 * Exposes an equalizer's per-band gains to scripts; reads and writes first call
 * Thread.requestEngineThread() and then go straight to the engine effect's bands array, and
 * written values pass through MathUtil.clamp with bounds 0 and 1.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;

import annotations.Exported;

import math.MathUtil;

@ClassCategory(cat = "SoundEffects")
public class EqualizerEffect extends AudioEffect
{
    @Exported
    public transient Equalizer effect;
    public EqualizerEffect()
    {
        super(new Equalizer());
        effect = (Equalizer)instance;
    }
    @Exported
    public EqualizerEffect(Equalizer effect)
    {
        super("Equalizer");
        this.effect = effect;
    }
    @MethodArgs(args = "index")
    public float getBandGain(int index)
    {
        Thread.requestEngineThread();
        // index is not range-checked here; outside the array Java throws
        // ArrayIndexOutOfBoundsException.
        return effect.bands[index];
    }
    @MethodArgs(args = { "index", "value" })
    public void setBandGain(int index, float value)
    {
        Thread.requestEngineThread();
        effect.bands[index] = MathUtil.clamp(0.0F, value, 1.0F);
    }
}
