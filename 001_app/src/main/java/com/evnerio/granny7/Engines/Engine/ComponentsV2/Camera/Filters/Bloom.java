/*
 * Bloom pass whose resolution and blur constants follow qualityV2 and whose strength follows
 * intensityV2. Each onRender sizes bloomTarget to a fraction of gBuffer. It then makes sure the
 * bloom shader exists with the blur constants written into its fragment source, and draws the
 * gBuffer texture through it. After that it queues bloomTarget's texture with the deferred queue
 * and adds bloomTarget onto gBuffer using additive blending. The transient blurDirections and
 * blurQuality remember which constants the current shader source holds. updateBlurConfig compares
 * against them and rebuilds the shader only when qualityV2 changes. dispose destroys the target
 * and releases the shader, and both are recreated on the next render.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterBloom;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import app.render2.Framebuffer;

import app.gl30.GlFacade;

import app.render.Renderer;

import math.MathUtil;

public class Bloom extends Filter {

    /**
     * Transient, so Gson and Java serialization skip them and they start at 0 after loading. The
     * first updateBlurConfig call sets them.
     */
    public transient float blurDirections;
    public transient float blurQuality;

    @Inspectable
    public float qualityV2 = 1.0f;

    @Inspectable
    public float intensityV2 = 1.0f;

    public FullScreenQuad bloomShader = null;

    public FilterBloom renderFilter;

    public Framebuffer bloomTarget = null;

    public static final String TYPE = "Bloom";

    public FullScreenQuad screenQuad = null;

    public Bloom(){
        super(TYPE);
    }

    @Override
    public String getName(){
        return TYPE;
    }

    @Override
    public void dispose(){
        super.dispose();

        if(bloomTarget != null){
            bloomTarget.destroy();
            bloomTarget = null;
        }

        if(bloomShader != null){
            bloomShader.release();
            bloomShader = null;
        }
    }

    @Override
    public void onRender(Framebuffer gBuffer, Camera cam) {
        super.onRender(gBuffer, cam);

        float intensity = this.intensityV2;
        // Scale factor for bloomTarget. For example, the default qualityV2 of 1.0 gives 0.1, so a
        // 1920x1080 gBuffer yields 192x108 before MathUtil.align.
        float shaderQuality = this.qualityV2 / 10.0f;

        int w = (int) (gBuffer.getWidth() * shaderQuality);
        int h = (int) (gBuffer.getHeight() * shaderQuality);

        int aWidth =  MathUtil.align(2, w);
        int aHeight = MathUtil.align(2, h);

        // Created once at the scaled size, then resized each frame so it follows gBuffer size and
        // qualityV2 changes.
        if(bloomTarget == null){
            bloomTarget = new Framebuffer(aWidth, aHeight);
        }

        bloomTarget.resize(aWidth, aHeight);

        GlFacade.blendAlpha();

        // Must run before bloomShader is read on the next line, because it creates bloomShader on
        // the first call. Without it, the first frame after construction or dispose would use a
        // null field.
        updateBlurConfig();

        int program = this.bloomShader.getProgramId();

        GlFacade.useProgram(program);

        int optionsLocation = GlFacade.getUniformLocation(program, "u_options");

        // Sends (intensity / 50, intensity). With the default 1.0 that is (0.02, 1.0).
        GlFacade.uniform2f(optionsLocation, intensity / 50.0f, intensity);

        GlFacade.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        this.bloomShader.drawFull(gBuffer.getTexture(), null, 1, 1, 0, 0, null, true, program);

        Renderer.DeferredQueue.queueTexture(bloomTarget.getTexture());

        GlFacade.useProgram(0);

        if(screenQuad == null){
            screenQuad = new FullScreenQuad();
            screenQuad.load("Engine/Primitives/Models/fsq.obj");
        }

        // Apply in SCREEN:
        gBuffer.bind();
        // Additive blending adds the bloom texture's colour to gBuffer rather than covering it.
        // Alpha blending is restored afterwards for the passes that follow.
        GlFacade.blendAdditive();
        screenQuad.drawAt(bloomTarget.getTexture(), 1, 1, 0, 0);
        GlFacade.blendAlpha();
    }

    @Override
    public FilterBloom getCameraFilter(){
        if(this.renderFilter == null){
            this.renderFilter = new FilterBloom(this);
        }

        return renderFilter;
    }

    /**
     * Both constants are qualityV2 * 4, so 1.0 gives 4.0. The constant is written into the
     * fragment source as the text "4.0;", replacing a placeholder that ends in a semicolon.
     */
    public final void updateBlurConfig() {
        boolean direction = false;
        boolean quality = false;

        float directionsConfig = this.qualityV2 * 4.0f;
        float qualityConfig = this.qualityV2 * 4.0f;

        if(this.bloomShader == null){ //FIRST INITIALISATION
            this.bloomShader = new FullScreenQuad();

            bloomShader.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/bloom");
            // Edits to the fragment source go to a clone rather than to the material that
            // loadNamed returned.
            bloomShader.material = bloomShader.material.clone();

            bloomShader.material.setFragmentSource(bloomShader.material.getFragmentSource()
                    .replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directionsConfig + ";"));

            bloomShader.material.setFragmentSource(bloomShader.material.getFragmentSource()
                    .replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", qualityConfig + ";"));

            this.blurDirections = directionsConfig;
            this.blurQuality = qualityConfig;

            this.bloomShader.release();
        }

        // Exact float comparison is enough here because both sides come from the same qualityV2 *
        // 4 expression. Any change to qualityV2 makes both checks true.
        if(this.blurDirections != directionsConfig){
            direction = true;
        }

        if(this.blurQuality != qualityConfig){
            quality = true;
        }

        if(direction || quality){ //Something changed and you need to reconfigure default shader
            this.bloomShader.release();

            // Starts again from a fresh clone of the named shader, because the current source no
            // longer holds the placeholders after the earlier replacements.
            this.bloomShader.material = Renderer.RenderResources.postProcessor.findShader("FSQPos/bloom").clone();

            bloomShader.material.setFragmentSource(bloomShader.material.getFragmentSource()
                    .replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directionsConfig + ";"));

            bloomShader.material.setFragmentSource(bloomShader.material.getFragmentSource()
                    .replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", qualityConfig + ";"));

            this.blurDirections = directionsConfig;
            this.blurQuality = qualityConfig;
        }
    }

}
