/*
 * Gives scripts two folder paths from the engine host context: the project folder with a trailing
 * slash, and the internal folder, which is created on request if it does not yet exist.
 */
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

        // The appended slash lets callers concatenate a file name directly.
        return AssetPaths.resolveAssetPath(EngineHost.getContext()) + '/';
    }
    public static String internal()
    {
        String path = RenderState.getInternalFolder(EngineHost.getContext());

        java.io.File folder = new java.io.File(path);

        if(!folder.exists())
        {
            folder.mkdirs();
        }

        return path;
    }
}
