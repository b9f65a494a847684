package assets;

import app.scene2.GameEvent;

/**
 * The asset at path was read again from its file (it changed on disk).
 */
public class AssetReloadedEvent extends GameEvent {
    public final String path;

    public AssetReloadedEvent(String path) {
        this.path = path;
    }
}
