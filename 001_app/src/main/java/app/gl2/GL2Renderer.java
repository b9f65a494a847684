package app.gl2;

import JAVARuntime.NativeIntBuffer;

import android.opengl.GLES20;

import app.gl30.GlFacade;
import app.nio.BufferFactory;
import core.RenderStats;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The GL helper for an OpenGL ES 2.0 context: buffer clears, render state for opaque and
 * transparent passes, and indexed triangle draws (32-bit unsigned indices). Draws are issued only
 * while a program is current and are counted in RenderStats.drawCount.
 */
public class GL2Renderer extends GlRendererBase {

    public GL2Renderer() {
    }

    public void clearColorBuffer() {
        GlFacade.clear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void clearColorAndDepthBuffers() {
        GlFacade.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void clearDepthBuffer() {
        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void setDepthMask(boolean enabled) {
        GLES20.glDepthMask(enabled);
    }

    public void enableBlending() {
        GlFacade.enableBlend();
    }

    /**
     * Alpha blending and no depth writes, so what is behind still shows and is not hidden later.
     */
    public void setTransparentState() {
        GlFacade.blendAlpha();
        setDepthMask(false);
    }

    /**
     * Blending off and depth writes on.
     */
    public void setOpaqueState() {
        GlFacade.disableBlend();
        setDepthMask(true);
    }

    /**
     * Draws the engine index buffer as triangles.
     */
    public void drawIndexed(com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer indices) {
        if (canDraw()) {
            indices.drawElements(GLES20.GL_TRIANGLES);
            RenderStats.drawCount++;
        }
    }

    public void drawTrianglesIndexed(NativeIntBuffer buffer) {
        if (canDraw()) {
            buffer.buffer.drawElements(GLES20.GL_TRIANGLES);
            RenderStats.drawCount++;
        }
    }

    public void drawTrianglesFromBuffer(IntBuffer buffer) {
        drawUnsignedIntElements(buffer);
    }

    public void drawTrianglesFromArray(int[] array) {
        drawUnsignedIntElements(BufferFactory.wrapInts(array));
    }

    public void drawUnsignedIntIndexed(NativeIntBuffer buffer) {
        drawTrianglesIndexed(buffer);
    }

    /**
     * Every slot of the buffer, from 0, is one 32-bit unsigned index; three make a triangle.
     */
    public void drawUnsignedIntElements(IntBuffer buffer) {
        if (canDraw()) {
            ((Buffer) buffer).position(0);
            GlFacade.drawElementsBuffer(GLES20.GL_TRIANGLES, buffer.capacity(), GLES20.GL_UNSIGNED_INT, buffer);
            RenderStats.drawCount++;
        }
    }

    public void drawUnsignedIntElementsFromArray(int[] array) {
        drawUnsignedIntElements(BufferFactory.wrapInts(array));
    }
}
