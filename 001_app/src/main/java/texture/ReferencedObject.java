package texture;

import android.graphics.Bitmap;

import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;

import engine.loading.BitmapLoader;
import host.EngineHost;

/**
 * A texture read from an image file, remembered by the path it was loaded from. Its pixels are
 * kept in memory as RGBA bytes, so it can be uploaded again after the GL context is lost.
 */
public class ReferencedObject extends GlTextureSurface {

    public final String filePath;

    public ReferencedObject(String filePath, Bitmap bitmap, TextureConfig config) {
        super(bitmap.getWidth(), bitmap.getHeight(), config);
        this.filePath = filePath;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int at = i * 4;
            pixels.put(at, (byte) (c >> 16)).put(at + 1, (byte) (c >> 8))
                    .put(at + 2, (byte) c).put(at + 3, (byte) (c >>> 24));
        }
    }

    /**
     * The path the texture was loaded from.
     */
    public String getFileName() {
        return filePath;
    }

    /**
     * Reads the image at path (see BitmapLoader for the path forms) and uploads it; must run on
     * the GL thread.
     */
    public static ReferencedObject loadTexture(String path) {
        Bitmap bitmap = BitmapLoader.load(EngineHost.getContext(), path);
        ReferencedObject texture = new ReferencedObject(path, bitmap, new TextureConfig());
        bitmap.recycle();
        texture.upload();
        return texture;
    }

    /**
     * The name the texture is looked up by, which is its path.
     */
    public String getName() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
