package com.evnerio.granny7.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import app.gl3.GLRenderer;
import core.AssetRoot;
import input.InputHandler;

/**
 * GLSurfaceView whose GLES client version comes from the graphics settings.
 */
public class OGLSurfaceView extends GLSurfaceView
{
    // Rendering
    public GLRenderer renderer;

    public OGLSurfaceView(Context context) {
        super(context);
        applyGlVersion();
    }

    public OGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGlVersion();
    }

    /**
     * GL3 and GL31 both request a version 3 context. Any other setting throws, so the view cannot
     * be built with an unlisted version.
     */
    public final void applyGlVersion()
    {
        switch (AssetRoot.engine.renderer.glVersion)
        {
            case GL2:
                super.setEGLContextClientVersion(2);
                break;

            case GL3:
            case GL31:
                super.setEGLContextClientVersion(3);
                break;

            default:
                throw new IllegalArgumentException
                        ("The OGL Version: " +
                                AssetRoot.engine.renderer.glVersion +
                                " was not registered here!");
        }
    }

    /**
     * Errors are printed, not thrown, and this includes the IllegalStateException GLSurfaceView
     * raises if a renderer was already set. The renderer field is assigned even when setup fails.
     */
    public void initRenderer(Context context, GLRenderer renderer) {
        try
        {
            this.renderer = renderer;
            applyGlVersion();
            // 8-bit RGBA, 24-bit depth, no stencil. GLSurfaceView requires this before
            // setRenderer.
            super.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
            super.setRenderer(renderer);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // InputHandler gets the event first. If it throws or does not consume the event,
            // default dispatch runs.
            if (InputHandler.handleKeyEvent(event))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        // Assets are released here and again in surfaceDestroyed, so release may run twice. The
        // base call first waits for the render thread to stop, so no running frame uses them.
        super.onDetachedFromWindow();
        AssetRoot.release();
    }

    /**
     * This method is called immediately before the surface is being destroyed. After
     * returning from this call, you should no longer try to access this surface. If you
     * have a rendering thread that directly accesses the surface, you must ensure that thread is
     * no longer touching the Surface before returning from this function.
     *
     * @param holder holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        AssetRoot.release();
    }
}
