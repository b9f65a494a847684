package JAVARuntime;

import app.assets.AssetPaths;

import host.EngineHost;

import files.RenderState;

import core.AssetRoot;

@ClassCategory(cat = "Platform")
public final class Directories {
    private Directories()
    {

    }
    public static String getProjectFolder()
    {
        AssetRoot assetRoot = AssetPaths.root;

        // The result always ends with '/', so a file name can be appended directly.
        return AssetPaths.resolveAssetPath(EngineHost.getContext()) + '/';
    }
    public static String internal()
    {
        String h = RenderState.getInternalFolder(EngineHost.getContext());

        java.io.File f = new java.io.File(h);

        // Creates the folder on first use; the path is returned either way.
        if(!f.exists())
        {
            f.mkdirs();
        }

        return h;
    }
}
