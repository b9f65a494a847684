package engine.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.error2.EngineException;
import assets.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images into ARGB_8888 bitmaps. A path starting with "@@ASSET@@" names an asset of the
 * app; any other path is a project file (see AssetLoader.resolve).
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
}
