package texture;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

/**
 * A texture a framebuffer draws into (a colour or depth attachment). Its pixels exist only on
 * the GPU, so the cell accessors are not available.
 */
public class RenderTexture extends Texture2 {
    public int width, height;
    public final int internalFormat, format, type;

    /**
     * Takes the GL storage description, e.g. (GL_RGBA, GL_RGBA, GL_UNSIGNED_BYTE) for colour.
     * The GL texture is created by upload().
     */
    public RenderTexture(int width, int height, int internalFormat, int format, int type) {
        this.width = width;
        this.height = height;
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getValue(int x, int y) {
        throw new UnsupportedOperationException("A render texture keeps its pixels on the GPU");
    }

    @Override
    public void setValue(int x, int y, float value) {
        throw new UnsupportedOperationException("A render texture is written by drawing into it");
    }

    @Override
    public void setPixel(int x, int y, ColorINT color) {
        throw new UnsupportedOperationException("A render texture is written by drawing into it");
    }

    /**
     * Creates the GL texture if needed and (re)allocates its storage at the current size, with
     * linear filtering and edge clamping.
     */
    @Override
    public void upload() {
        if (textureId == 0) {
            int[] ids = new int[1];
            GlFacade.genTextures(1, ids, 0);
            textureId = ids[0];
        }
        GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null);
    }
}
