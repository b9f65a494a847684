package JAVARuntime;

import app.ref.DefaultTextures;
import texture.GlTextureSurface;
import texture.Texture2;

/**
 * Script-side wrapper of an engine texture (Texture2).
 */
@ClassCategory(cat = {"Texture"})
public class Texture {
    public transient Texture2 instance;

    public Texture(Texture2 instance) {
        this.instance = instance;
    }

    /**
     * The engine's opaque white texture.
     */
    public static Texture white() {
        return DefaultTextures.white.getRuntimeTexture();
    }

    /**
     * True when the texture exists and can be bound for drawing.
     */
    public static boolean isRenderable(Texture texture) {
        return texture != null && Texture2.isLoaded(texture.instance);
    }

    public int getWidth() {
        return instance.getWidth();
    }

    public int getHeight() {
        return instance.getHeight();
    }

    /**
     * Whether the pixels are held in memory, so they can be read and written from code.
     */
    public boolean isWritable() {
        return instance instanceof GlTextureSurface;
    }

    /**
     * The colour at (x, y); only a writable texture has readable pixels.
     */
    public Color getPixel(int x, int y) {
        if (!isWritable()) {
            throw new UnsupportedOperationException("The pixels of this texture are not kept in memory");
        }
        return new Color(((GlTextureSurface) instance).getPixel(x, y));
    }
}
