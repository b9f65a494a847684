/*
 * Brightness pass in two steps. The gBuffer texture is drawn through the "FSQPos/brightness"
 * program with u_strength set from strength. The camera's shared filterBuffer texture is then
 * drawn back onto the rebound gBuffer. Both quads are loaded on first use and kept.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterBrightness;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

public class Brightness extends Filter{

    public FilterBrightness renderFilter;

    @Inspectable
    public float strength = 0.1f;

    public FullScreenQuad brightnessModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "Brightness";

    public Brightness(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        // filterBuffer is shared through the camera. It is created once at gBuffer size and
        // resized each frame to follow it.
        if(cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if(brightnessModel == null){
            brightnessModel = new FullScreenQuad();

            brightnessModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/brightness");
        }

        int brightness_program = brightnessModel.getProgramId();

        GlFacade.useProgram(brightness_program);

        int brightness_strength = GlFacade.getUniformLocation(brightness_program, "u_strength");
        // strength is sent unchanged, with no clamp. The default is 0.1.
        GlFacade.uniform1f(brightness_strength, strength);

        GlFacade.blendAlpha();
        brightnessModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Rebinds gBuffer and clears only depth, so the filterBuffer texture is drawn over the
     * existing colour.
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
    public FilterBrightness getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterBrightness(this);
        }

        return renderFilter;
    }
}
