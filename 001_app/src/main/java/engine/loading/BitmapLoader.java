package engine.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.error2.EngineException;
import app.error2.NetworkException;
import assets.AssetLoader;

import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Decodes images into ARGB_8888 bitmaps, and finds the files and settings of the native textures.
 * A path starting with "@@ASSET@@" names an asset of the app; any other path is a project file
 * (see AssetLoader.resolve).
 */
public class BitmapLoader {

    public static Bitmap load(Context context, String path) {
        if (path == null || path.isEmpty()) {
            throw new EngineException("No image path given");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = open(context, path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new EngineException("The image (" + path + ") could not be decoded");
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            if (e instanceof EngineException) throw (EngineException) e;
            throw new EngineException("The image (" + path + ") could not be read", e);
        }
    }

    public static InputStream open(Context context, String path) {
        return AssetLoader.open(AssetLoader.resolve(path), context);
    }

    /**
     * Where a texture file is: a file path the native loaders open, or, while fromAssets is set,
     * an asset of the app that AssetUtils has yet to bring out as a file.
     */
    public static class TextureLoadResult {
        public String path;
        public boolean fromAssets;
    }

    public static void loadFile(Context context, String path, TextureLoadResult result) {
        loadFile(context, path, result, false);
    }

    /**
     * Finds the file of a texture: a project file (see AssetLoader.resolve), or with external a
     * file path taken as it is. NetworkException when there is no such file.
     */
    public static void loadFile(Context context, String path, TextureLoadResult result, boolean external) {
        String file = external ? path : AssetLoader.resolve(path);
        result.fromAssets = file.startsWith(AssetLoader.ASSET_PREFIX);
        if (result.fromAssets) {
            try (InputStream in = AssetLoader.open(file, context)) {
                result.path = file;
            } catch (IOException | UncheckedIOException e) {
                throw new NetworkException("No texture file (" + path + ")", e);
            }
        } else if (new File(file).isFile()) {
            result.path = file;
        } else {
            throw new NetworkException("No texture file (" + path + ")");
        }
    }

    /**
     * The settings of a texture: the TextureConfig kept as JSON beside its file (path + ".config").
     * Without one, null, or with create a default config.
     */
    public static TextureConfig readConfig(String path, Context context, boolean create) {
        String text = AssetLoader.readText(path + ".config");
        if (text != null) return AssetLoader.gson.fromJson(text, TextureConfig.class);
        return create ? new TextureConfig() : null;
    }
}
