package JAVARuntime;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import texture.RenderTexture;

/**
 * An offscreen render target with one RGBA colour texture, for drawing UI layers that are then
 * used as masks. Created and resized on the GL thread.
 */
public class FrameBuffer {
    public int width, height;
    public final int[] framebufferId = new int[1];
    public final int[] colorTextureId = new int[1];
    /**
     * The colour attachment as a texture other passes can sample.
     */
    public final RenderTexture colorTexture = new RenderTexture(0, 0, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);

    public FrameBuffer(int width, int height) {
        GlFacade.genFramebuffers(1, framebufferId, 0);
        GlFacade.genTextures(1, colorTextureId, 0);
        colorTexture.textureId = colorTextureId[0];
        resize(width, height);
    }

    /**
     * Makes this the draw target, with the viewport covering it.
     */
    public void bind() {
        GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
        GlFacade.viewport(0, 0, width, height);
    }

    public Texture getColorTexture() {
        return colorTexture.getRuntimeTexture();
    }

    public int getMaxWidth() {
        return width;
    }

    public int getMaxHeight() {
        return height;
    }

    /**
     * Reallocates the colour texture at the new size and attaches it; the previous contents are
     * lost.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture.width = width;
        colorTexture.height = height;
        GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, colorTextureId[0]);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
        GlFacade.framebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, colorTextureId[0], 0);
        GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
