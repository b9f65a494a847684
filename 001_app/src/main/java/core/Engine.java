package core;

import android.content.Context;

import app.scene2.EngineState;

import com.evnerio.granny7.Engines.Engine.World.Settings.PhysicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

/**
 * The engine as reached from an Android context: its layer manager is the running world's
 * physics settings, which hold the collision layers.
 */
public class Engine {
    public static final Engine instance = new Engine();

    public static Engine get(Context context) {
        return instance;
    }

    /**
     * The running world's physics settings, or null when no world runs.
     */
    public PhysicsSettings getLayerManager() {
        World world = EngineState.currentWorld;
        return world != null ? world.getPhysicsSettings() : null;
    }
}
