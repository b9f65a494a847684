package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.World.Settings.BraneVanSettings;

/**
 * Script-side path finder of a world, over the world's navigation settings. The settings are not
 * saved with it, as they already belong to the world.
 */
public class WorldPathFinder {
    public transient BraneVanSettings settings;

    public WorldPathFinder(BraneVanSettings settings) {
        this.settings = settings;
    }
}
