/*
 * Single pass that adjusts contrast, brightness and saturation together. onRender loads the
 * "FSQPos/cbs" program on first use and sets u_con, u_bri and u_sat from the three inspectable
 * fields. It draws the gBuffer texture through that program. drawToScreen then draws the camera's
 * shared filterBuffer texture back onto gBuffer. Both quads persist between frames.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterCBS;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

public class CBS extends Filter{

    public FilterCBS renderFilter;

    /**
     * The defaults are contrast 1.0, brightness 0.1 and saturation 1.0. Each value is sent to its
     * uniform as is, with no clamping.
     */
    @Inspectable
    public float contrast = 1.0f;

    @Inspectable
    public float brightness = 0.1f;

    @Inspectable
    public float saturation = 1.0f;

    public FullScreenQuad cbsModel = null;
    public FullScreenQuad screenQuad = null;

    public static final String TYPE = "CBS";

    public CBS(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        // filterBuffer belongs to the camera and is shared. It is created at gBuffer size and
        // resized each frame to follow it.
        if(cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if(cbsModel == null){
            cbsModel = new FullScreenQuad();

            cbsModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/cbs");
        }

        int cbs_program = cbsModel.getProgramId();

        GlFacade.useProgram(cbs_program);

        int cbsContr = GlFacade.getUniformLocation(cbs_program, "u_con");
        GlFacade.uniform1f(cbsContr, contrast);

        int cbsBri = GlFacade.getUniformLocation(cbs_program, "u_bri");
        GlFacade.uniform1f(cbsBri, brightness);

        int cbsSat = GlFacade.getUniformLocation(cbs_program, "u_sat");
        GlFacade.uniform1f(cbsSat, saturation);

        GlFacade.blendAlpha();
        cbsModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Rebinds gBuffer and clears depth only, then draws the filterBuffer texture over it.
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
    public FilterCBS getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterCBS(this);
        }

        return renderFilter;
    }
}
