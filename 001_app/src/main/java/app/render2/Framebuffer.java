package app.render2;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import texture.RenderTexture;
import texture.Texture2;

/**
 * An off-screen render target: a GL framebuffer with one or more colour textures and an optional
 * depth texture. Its pixel size is the requested view size scaled by the resolution percentage
 * (1920x1080 at 50 gives 960x540). The GL objects are made on the first bind, so an instance may
 * be built on any thread, but bind, resize, unbind and destroy need the GL thread.
 */
public class Framebuffer {
    /**
     * The framebuffer currently bound through bind or resize; null when the screen is.
     */
    public static Framebuffer bound;

    public final RenderTexture[] colorAttachments;
    public final RenderTexture depthAttachment;

    public int viewWidth, viewHeight, resolutionPercentage;
    public int width, height;
    public int framebufferId;
    public boolean destroyed;

    /**
     * Set by whoever cleared the image after creating it.
     */
    public boolean cleared;

    /**
     * A single colour target of exactly width x height, without depth.
     */
    public Framebuffer(int width, int height) {
        this(width, height, 100, 1, false);
    }

    /**
     * colorCount colour textures (at least one; more than one needs GL 3.0 draw buffers) and,
     * when depth is true, a depth texture.
     */
    public Framebuffer(int viewWidth, int viewHeight, int resolutionPercentage, int colorCount, boolean depth) {
        this.colorAttachments = new RenderTexture[Math.max(1, colorCount)];
        setView(viewWidth, viewHeight, resolutionPercentage);
        for (int i = 0; i < colorAttachments.length; i++) {
            colorAttachments[i] = new RenderTexture(width, height, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        }
        depthAttachment = depth ? new RenderTexture(width, height, GLES20.GL_DEPTH_COMPONENT,
                GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_SHORT) : null;
    }

    /**
     * Stores the view and computes the pixel size; true when the pixel size changed.
     */
    public boolean setView(int viewWidth, int viewHeight, int resolutionPercentage) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.resolutionPercentage = resolutionPercentage <= 0 ? 100 : resolutionPercentage;
        int w = Math.max(1, viewWidth * this.resolutionPercentage / 100);
        int h = Math.max(1, viewHeight * this.resolutionPercentage / 100);
        boolean changed = w != width || h != height;
        width = w;
        height = h;
        return changed;
    }

    /**
     * Makes the GL framebuffer and the textures at the current size and attaches them.
     */
    public void create() {
        if (destroyed) throw new IllegalStateException("Can't use a destroyed framebuffer");
        if (framebufferId == 0) {
            int[] ids = new int[1];
            GlFacade.genFramebuffers(1, ids, 0);
            framebufferId = ids[0];
        }
        GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        for (int i = 0; i < colorAttachments.length; i++) {
            RenderTexture t = colorAttachments[i];
            t.width = width;
            t.height = height;
            t.upload();
            GlFacade.framebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0 + i,
                    GLES20.GL_TEXTURE_2D, t.textureId, 0);
        }
        if (depthAttachment != null) {
            depthAttachment.width = width;
            depthAttachment.height = height;
            depthAttachment.upload();
            GlFacade.framebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_TEXTURE_2D, depthAttachment.textureId, 0);
        }
        if (colorAttachments.length > 1) {
            int[] buffers = new int[colorAttachments.length];
            for (int i = 0; i < buffers.length; i++) {
                buffers[i] = GLES20.GL_COLOR_ATTACHMENT0 + i;
            }
            GlFacade.drawBuffersArray(buffers.length, buffers, 0);
        }
        bound = this;
    }

    /**
     * Binds at the current size, creating the GL objects first if needed, and sets the viewport
     * to the whole image.
     */
    public void bind() {
        if (framebufferId == 0) {
            create();
        } else {
            if (destroyed) throw new IllegalStateException("Can't use a destroyed framebuffer");
            GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            bound = this;
        }
        GlFacade.viewport(0, 0, width, height);
    }

    /**
     * Binds for a view of viewWidth x viewHeight at the given resolution percentage,
     * reallocating the textures when that gives a new pixel size.
     */
    public void bind(int viewWidth, int viewHeight, int resolutionPercentage) {
        if (setView(viewWidth, viewHeight, resolutionPercentage) && framebufferId != 0) {
            create();
        }
        bind();
    }

    /**
     * Sets the pixel size to width x height (reallocating when it changed) and binds, so what is
     * drawn next lands in this framebuffer.
     */
    public void resize(int width, int height) {
        bind(width, height, 100);
    }

    /**
     * Back to the screen, with a viewport of width x height.
     */
    public void unbind(int width, int height) {
        GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlFacade.viewport(0, 0, width, height);
        if (bound == this) bound = null;
    }

    /**
     * Ends drawing into this framebuffer so its textures can be sampled: if it is the bound
     * target, the screen is bound instead (the viewport is left as is).
     */
    public void resolve() {
        if (bound == this) {
            GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            bound = null;
        }
    }

    /**
     * Frees the GL framebuffer and its textures; a second call does nothing.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        if (bound == this) {
            GlFacade.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            bound = null;
        }
        if (framebufferId != 0) {
            GlFacade.deleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = 0;
        }
        for (RenderTexture t : colorAttachments) {
            t.dispose();
        }
        if (depthAttachment != null) depthAttachment.dispose();
    }

    /**
     * Writes the first colour texture to path as a PNG, replacing any file there. Binds this
     * framebuffer to read it back (GL rows run bottom-up, so they are flipped) and leaves it bound.
     */
    public void save(String path) {
        bind();
        java.nio.ByteBuffer rgba = java.nio.ByteBuffer.allocateDirect(width * height * 4)
                .order(java.nio.ByteOrder.nativeOrder());
        GlFacade.readPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = ((height - 1 - y) * width + x) * 4;
                argb[y * width + x] = (rgba.get(at + 3) & 0xff) << 24 | (rgba.get(at) & 0xff) << 16
                        | (rgba.get(at + 1) & 0xff) << 8 | (rgba.get(at + 2) & 0xff);
            }
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(argb, width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            bitmap.recycle();
        }
    }

    public boolean isCreated() {
        return framebufferId != 0;
    }

    /**
     * Created and not destroyed, so its image can be drawn.
     */
    public boolean isValid() {
        return !destroyed && framebufferId != 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The first colour texture.
     */
    public RenderTexture getColorBuffer() {
        return colorAttachments[0];
    }

    public Texture2 getTexture() {
        return colorAttachments[0];
    }

    public int getColorAttachmentCount() {
        return colorAttachments.length;
    }

    public RenderTexture getColorAttachment(int index) {
        return colorAttachments[index];
    }

    public boolean hasDepthAttachment() {
        return depthAttachment != null;
    }

    public RenderTexture getDepthAttachment() {
        return depthAttachment;
    }
}
