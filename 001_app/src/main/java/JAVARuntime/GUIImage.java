package JAVARuntime;

import android.opengl.GLES20;

import app.geometry2.NormalizedRect;
import app.gl30.GlFacade;
import app.render.Renderer;

import engine.ScreenInfo;

import render.gpu.StaticQuad;

import texture.Texture2;

/**
 * A texture drawn in a screen box (pixels, top-left origin), tinted by a colour and optionally
 * mirrored.
 */
public class GUIImage extends GUIElement {
    public Texture2 texture;
    public Color color;
    public int x, y, width, height;
    public boolean flipX, flipY;
    /**
     * Set once the image has been drawn, so a pooled image can be reused afterwards.
     */
    public boolean drawn;
    public final int[] boundTexture = new int[1];

    public void setTexture(Texture2 texture) {
        this.texture = texture;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /**
     * The box becomes the quad's top-left corner and size in 0..1 screen units (the quad mesh has
     * its origin at its top-left corner), then is mapped into rect when one is given. An image
     * without a valid texture is skipped.
     */
    @Override
    public void drawRender(NormalizedRect rect) {
        drawn = true;
        int screenW = ScreenInfo.getWidth();
        int screenH = ScreenInfo.getHeight();
        if (!Texture2.isLoaded(texture) || screenW == 0 || screenH == 0) return;

        float nx = (float) x / screenW;
        float ny = (float) y / screenH;
        float nw = (float) width / screenW;
        float nh = (float) height / screenH;
        if (rect != null) {
            float rw = rect.getRight() - rect.getLeft();
            float rh = rect.getBottom() - rect.getTop();
            nx = rect.getLeft() + nx * rw;
            ny = rect.getTop() + ny * rh;
            nw *= rw;
            nh *= rh;
        }

        GlFacade.activeTexture(GLES20.GL_TEXTURE0);
        texture.bind();
        GlFacade.getIntegerv(GLES20.GL_TEXTURE_BINDING_2D, boundTexture, 0);
        StaticQuad.drawQuad(boundTexture[0], color != null ? color.instance : null,
                Renderer.RenderResources.postProcessor,
                nw, nh, nx, ny,
                null, flipX, flipY, false, 1.0f, 0.0f);
    }
}
