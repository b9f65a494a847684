/*
 * Contrast pass. onRender draws the gBuffer texture through the "FSQPos/contrast" program with
 * u_strength set from strength. drawToScreen then draws the camera's shared filterBuffer texture
 * back onto the rebound gBuffer. Both quads are created on the first render and reused after that.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterContrast;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

public class Contrast  extends Filter{

    public FilterContrast renderFilter;

    @Inspectable
    public float strength = 1.0f;

    public FullScreenQuad contrastModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "Contrast";

    public Contrast(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        // The camera's shared filterBuffer is created at gBuffer size if missing and resized every
        // frame to match.
        if(cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if(contrastModel == null){
            contrastModel = new FullScreenQuad();

            contrastModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/contrast");
        }

        int contrast_program = contrastModel.getProgramId();

        GlFacade.useProgram(contrast_program);

        int contrast_strength = GlFacade.getUniformLocation(contrast_program, "u_strength");
        // strength is sent as is, with no clamp. The default is 1.0.
        GlFacade.uniform1f(contrast_strength, strength);

        GlFacade.blendAlpha();
        contrastModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Rebinds gBuffer and clears depth only, so the filterBuffer texture is drawn over the current
     * colour.
     */
    public final void drawToScreen(Framebuffer gBuffer, Camera cam){
        if(screenQuad == null){
            screenQuad = new FullScreenQuad();

            screenQuad.load("Engine/Primitives/Models/fsq.obj");
        }

        gBuffer.bind();
        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        screenQuad.drawAt(cam.filterBuffer.getTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterContrast getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterContrast(this);
        }

        return renderFilter;
    }
}
