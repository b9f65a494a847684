package JAVARuntime;

import annotations.Exported;

import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;

/**
 * Script-side view of a world's light settings (fog, skybox, ambient light, tonemapping).
 */
@ClassCategory(cat = "Lights")
public final class LightSettings {
    public @Exported transient LigthSettings instance;

    @Exported
    public LightSettings(LigthSettings instance) {
        this.instance = instance;
    }
}
