/*
 * Chromatic aberration pass. onRender loads the "FSQPos/chromaticAberration" quad on first use. It
 * passes the gBuffer size and a scaled intensity to the program, then draws the gBuffer texture
 * through it. drawToScreen afterwards draws the camera's shared filterBuffer texture back onto
 * gBuffer. Unlike the similar passes, dispose releases both quads.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterChromaticAberration;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

public class ChromaticAberration extends Filter {

    public FilterChromaticAberration renderFilter;

    @Inspectable
    public float intensity = 1.0f;

    public FullScreenQuad aberrationModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "ChromaticAberration";

    public ChromaticAberration(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void dispose(){
        // Both quads are released. Nulling them makes onRender load them again if the filter is
        // reused.
        super.dispose();

        if(aberrationModel != null){
            aberrationModel.release();
            aberrationModel = null;
        }
        if(screenQuad != null){
            screenQuad.release();
            screenQuad = null;
        }
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        if(aberrationModel == null){
            aberrationModel = new FullScreenQuad();

            aberrationModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/chromaticAberration");
        }

        // The camera's shared filterBuffer is created at gBuffer size if missing and resized each
        // frame to match.
        if(cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        int pps_program = aberrationModel.getProgramId();

        GlFacade.useProgram(pps_program);

        int pps_size = GlFacade.getUniformLocation(pps_program, "u_size");
        // A uniform location below zero is skipped rather than set. The same check guards
        // u_intensity below.
        if(pps_size >= 0){
            // Width and height are sent as floats, for example (1920.0, 1080.0).
            GlFacade.uniform2f(pps_size, gBuffer.getWidth(), gBuffer.getHeight());
        }

        int pps_intensity = GlFacade.getUniformLocation(pps_program, "u_intensity");
        if(pps_intensity >= 0){
            // Sends intensity divided by 100, so the default 1.0 becomes 0.01.
            GlFacade.uniform1f(pps_intensity, intensity / 100f);
        }

        GlFacade.blendAlpha();
        aberrationModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Rebinds gBuffer and clears only depth, then draws the filterBuffer texture on top.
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
    public FilterChromaticAberration getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterChromaticAberration(this);
        }

        return renderFilter;
    }
}
