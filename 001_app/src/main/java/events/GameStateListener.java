package events;

import host.EngineHost;

/**
 * Told by CompiledPlayer when the game leaves the app (OutOfApp) and comes back (InGame).
 */
public interface GameStateListener {
    void onStateChanged(EngineHost.Mode mode);
}
