package engine.loading;

import android.content.Context;

import assets.AssetLoader;
import files.FileUtils;
import host.EngineHost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Brings assets of the app out as files, for the native texture loaders, which open files by path.
 */
public class AssetUtils {
    /**
     * Copies the asset that result names into the app's cache folder and points result at the
     * copy; result still names the asset when it can't be copied.
     */
    public static void resolveAsset(BitmapLoader.TextureLoadResult result) {
        Context context = EngineHost.getContext();
        File file = new File(context.getCacheDir(), result.path.substring(AssetLoader.ASSET_PREFIX.length()));
        file.getParentFile().mkdirs();
        try (InputStream in = AssetLoader.open(result.path, context)) {
            FileUtils.copyStream(in, file);
        } catch (IOException | UncheckedIOException e) {
            return;
        }
        result.path = file.getAbsolutePath();
        result.fromAssets = false;
    }
}
