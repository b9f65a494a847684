/*
 * Vignette pass over the camera's rendered image. onRender loads a full-screen quad with the
 * "FSQPos/vignette" program and packs intensity, start and fade into one uniform. It then draws
 * the gBuffer texture through that program. drawToScreen then rebinds gBuffer and draws the
 * camera's shared filterBuffer texture over it with a plain quad. Both quads are created on first
 * use and kept for later frames.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterAdvancedVignette;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

import math.MathUtil;

public class AdvancedVignette extends Filter{

    public FilterAdvancedVignette renderFilter;
    public static final String TYPE = "AdvancedVignette";

    @Inspectable
    public float intensity = 0.8f;

    @Inspectable
    public float start = 0.7f;

    @Inspectable
    public float fade = 0.5f;

    public FullScreenQuad vignetteModel = null;
    public FullScreenQuad screenQuad = null;

    public AdvancedVignette(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        // An intensity of zero or less returns before any GL work, leaving gBuffer untouched.
        // setIntensity does not clamp, so a negative value switches the pass off.
        if(intensity <= 0) {
            return;
        }

        // filterBuffer lives on the camera and is shared with other filters. It is created at
        // gBuffer size and resized every frame so it keeps matching gBuffer.
        if(cam.filterBuffer == null) {
            cam.filterBuffer = new Framebuffer(gBuffer.getWidth(), gBuffer.getHeight());
        }

        cam.filterBuffer.resize(gBuffer.getWidth(), gBuffer.getHeight());

        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        if(vignetteModel == null) {
            vignetteModel = new FullScreenQuad();
            vignetteModel.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/vignette");
        }

        int shader = vignetteModel.getProgramId();

        GlFacade.useProgram(shader);
        int optionsLocation = GlFacade.getUniformLocation(shader, "u_options");
        // Sends intensity, start/2 and (start+fade)/2. With the defaults 0.8, 0.7 and 0.5 the
        // uniform becomes (0.8, 0.35, 0.6).
        GlFacade.uniform3f(optionsLocation, intensity, start / 2, (start + fade) / 2);

        GlFacade.blendAlpha();
        vignetteModel.drawAt(gBuffer.getTexture(), 1, 1, 0, 0);

        drawToScreen(gBuffer, cam);
    }

    /**
     * Binds gBuffer and clears only its depth, so its colour stays and the filterBuffer texture is
     * drawn on top.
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

    public float getFade() {
        return fade;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getStart() {
        return start;
    }

    public void setFade(float fade) {
        // Passes the value through MathUtil.clamp with bounds 0 and 2. setStart below uses the
        // same bounds. Fields set directly or by deserialization skip this step.
        this.fade = MathUtil.clamp(0f, fade, 2.0f);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setStart(float start) {
        this.start = MathUtil.clamp(0f, start, 2.0f);;
    }

    @Override
    public FilterAdvancedVignette getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterAdvancedVignette(this);
        }

        return renderFilter;
    }

}
