package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

/**
 * Screen-space ambient occlusion: darkens the image where the depth of the gBuffer shows nearby
 * occluders. Needs a gBuffer with a depth attachment; without one the pass is skipped.
 */
public class SSAO extends Filter {

    /**
     * Sampling radius in texels and darkening strength, sent together as u_options.
     */
    @Inspectable
    public float radius = 4.0f;

    @Inspectable
    public float intensity = 1.0f;

    public FullScreenQuad ssaoModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "SSAO";

    public SSAO() {
        super(TYPE);
    }

    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        if (intensity <= 0 || !gBuffer.hasDepthAttachment()) {
            return;
        }

        if (cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        // Resizing binds the filterBuffer, so the pass below draws into it.
        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if (ssaoModel == null) {
            ssaoModel = new FullScreenQuad();
            ssaoModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/ssao");
        }

        int program = ssaoModel.getProgramId();

        GlFacade.useProgram(program);
        GlFacade.uniform2f(GlFacade.getUniformLocation(program, "u_options"), radius, intensity);
        GlFacade.uniform2f(GlFacade.getUniformLocation(program, "u_texelSize"),
                1f / gBuffer.getWidth(), 1f / gBuffer.getHeight());
        GlFacade.uniform2f(GlFacade.getUniformLocation(program, "u_planes"), cam.getNearPlane(), cam.getFarPlane());

        // The colour goes to unit 0 through drawFull, the depth to unit 1.
        int depthU = GlFacade.getUniformLocation(program, "depthTexture");
        if (depthU >= 0) {
            GlFacade.uniform1i(depthU, 1);
            GlFacade.activeTexture(GLES20.GL_TEXTURE1);
            gBuffer.getDepthAttachment().bind();
            GlFacade.activeTexture(GLES20.GL_TEXTURE0);
        }

        GlFacade.blendAlpha();
        ssaoModel.drawFull(gBuffer.getTexture(), null, 1, 1, 0, 0, null, true, program);
        GlFacade.useProgram(0);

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
