package scripting;

import android.content.Context;

import java.io.File;

import host.EngineHost;

/**
 * The app's private folder that the script dex files are copied into before they are loaded.
 */
public class DexCache {
    public File getDirectory() {
        return EngineHost.getContext().getDir("dex", Context.MODE_PRIVATE);
    }
}
