package texture;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

/**
 * A texture the engine samples: its size, its cells, and its life on the GPU (upload, dispose).
 */
public abstract class Texture2 {
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The first channel of the cell at (x, y).
     */
    public abstract float getValue(int x, int y);

    public abstract void setValue(int x, int y, float value);

    public abstract void setPixel(int x, int y, ColorINT color);

    /**
     * Sends the cells to the GPU, creating the GL texture on the first call.
     */
    public abstract void upload();

    /**
     * Deletes the GL texture; the cells stay in memory.
     */
    public abstract void dispose();

    /**
     * Binds the texture to GL_TEXTURE_2D of the active unit, uploading it first if it has no GL
     * texture yet.
     */
    public abstract void bind();

    /**
     * Whether the texture has a GL texture in the current context.
     */
    public abstract boolean isLoaded();

    /**
     * True for a non-null texture that has a GL texture.
     */
    public static boolean isLoaded(Texture2 texture) {
        return texture != null && texture.isLoaded();
    }

    private transient JAVARuntime.Texture runtimeTexture;

    /**
     * The script-side wrapper of this texture, created once.
     */
    public JAVARuntime.Texture getRuntimeTexture() {
        if (runtimeTexture == null) {
            runtimeTexture = new JAVARuntime.Texture(this);
        }
        return runtimeTexture;
    }
}
