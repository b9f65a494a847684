package texture;

import android.opengl.GLES20;

import app.gl30.GlFacade;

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
     * The GL texture's id; 0 while there is none.
     */
    public int textureId;

    /**
     * Deletes the GL texture; the cells stay in memory.
     */
    public void dispose() {
        if (textureId != 0) {
            GlFacade.deleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    /**
     * Binds the texture to GL_TEXTURE_2D of the active unit, uploading it first if it has no GL
     * texture yet; true when bound.
     */
    public boolean bind() {
        if (textureId == 0) {
            upload();
        }
        GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        return true;
    }

    public int getTextureId() {
        return textureId;
    }

    private boolean loaded;

    /**
     * Marks the texture loaded once its load has completed elsewhere (a request queue's notice).
     */
    public void markLoaded() {
        loaded = true;
    }

    /**
     * Whether the texture has a GL texture in the current context, or was marked loaded.
     */
    public boolean isLoaded() {
        return loaded || textureId != 0;
    }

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
