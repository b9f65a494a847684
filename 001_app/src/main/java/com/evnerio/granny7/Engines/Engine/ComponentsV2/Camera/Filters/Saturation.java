package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

/**
 * Saturation adjustment in one shader pass into the camera filterBuffer, then copied back onto
 * gBuffer. strength 1 keeps the colours, 0 gives grey, above 1 strengthens them.
 */
public class Saturation extends Filter {

    @Inspectable
    public float strength = 1.0f;

    public FullScreenQuad saturationModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "Saturation";

    public Saturation() {
        super(TYPE);
    }

    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        if (cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        // Resizing binds the filterBuffer, so the pass below draws into it.
        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if (saturationModel == null) {
            saturationModel = new FullScreenQuad();
            saturationModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/saturation");
        }

        int program = saturationModel.getProgramId();

        GlFacade.useProgram(program);
        GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_strength"), strength);

        GlFacade.blendAlpha();
        saturationModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Binds gBuffer and draws the filterBuffer result over it, so it feeds the next filter.
     */
    public final void drawToScreen(Framebuffer gBuffer, Camera cam) {
        if (screenQuad == null) {
            screenQuad = new FullScreenQuad();
            screenQuad.load("Engine/Primitives/Models/fsq.obj");
        }

        gBuffer.bind();
        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        screenQuad.drawAt(cam.filterBuffer.getTexture(), 1, 1, 0, 0);
    }
}
