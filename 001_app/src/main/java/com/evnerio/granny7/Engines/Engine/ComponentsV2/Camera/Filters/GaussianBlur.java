/*
 * Blurs the camera's captured image in onRender with a blur shader whose direction and quality
 * counts are written into its fragment source as text. Strength comes from size and intensity, and
 * a strength of zero or below skips the pass. The blur quad draws the capture's texture.
 * drawBlurResult then binds the capture buffer and draws the camera's shared filterFramebuffer
 * texture back onto it. The shader source is rebuilt whenever directions or quality differ from
 * the values last baked in, and dispose releases both quads.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterGaussianBlur;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.render.Renderer;
import app.render2.Framebuffer;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

import render2.ShaderSource;

public class GaussianBlur extends Filter {

	public static final String TYPE_NAME = "GaussianBlur";
	



	public FilterGaussianBlur cameraFilterCache;

	@Inspectable
	public float size = 1f;

	@Inspectable
	public float intensity = 1f;

	@Inspectable
	public float directions = 4f;

	@Inspectable
	public float quality = 6f;


	/**
	 * Directions and quality last written into the shader source; a difference from the current
	 * fields triggers a rebuild.
	 */
	public transient float lastDirections;
	public transient float lastQuality;


	public FullScreenQuad blurShader = null;
	public FullScreenQuad copyQuad = null;


	public GaussianBlur() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}


	@Override
	public void dispose() {
		super.dispose();
		if (blurShader != null) {
			blurShader.release();
			blurShader = null;
		}
		if (copyQuad != null) {
			copyQuad.release();
			copyQuad = null;
		}
	}

	@Override
	public void onRender(Framebuffer capture, Camera camera) {
		super.onRender(capture, camera);
		// With the defaults, size 1 and intensity 1, this is 1/32 = 0.03125. A size or intensity
		// of 0 gives 0, which skips the blur.
		float strength = size * intensity / 32f;

		if (strength <= 0f)
			return;

		// filterFramebuffer belongs to the camera. It is created on demand and resized every frame
		// to the capture's size.
		if (camera.filterFramebuffer == null) {
			camera.filterFramebuffer = new Framebuffer(capture.getWidth(), capture.getHeight());
		}
		camera.filterFramebuffer.resize(capture.getWidth(), capture.getHeight());
		GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

		if (blurShader == null) {
			blurShader = new FullScreenQuad();

			blurShader.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/blur");

			// The source is edited on a cloned material rather than on the one loadNamed attached.
			blurShader.material = blurShader.material.clone();

			ShaderSource src = blurShader.material;

			String fragSrc = src.getFragmentSource();
			// Concatenating a float writes it as text, so directions 4 replaces the placeholder
			// with "4.0;" and quality 6 later gives "6.0;".
			fragSrc = fragSrc.replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";");
			src.setFragmentSource(fragSrc);
			fragSrc = src.getFragmentSource();
			fragSrc = fragSrc.replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";");
			src.setFragmentSource(fragSrc);

			lastDirections = directions;
			lastQuality = quality;
			blurShader.release();
		}

		// A change in the inspector rebuilds from a fresh clone of the named shader, because the
		// current source no longer contains the placeholders to replace.
		if (lastDirections != directions || lastQuality != quality) {
			blurShader.release();
			blurShader.material = Renderer.RenderResources.postProcessor.findShader("FSQPos/blur").clone();

			ShaderSource src = blurShader.material;

			String fragSrc = src.getFragmentSource();
			fragSrc = fragSrc.replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";");
			src.setFragmentSource(fragSrc);
			fragSrc = src.getFragmentSource();
			fragSrc = fragSrc.replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";");
			src.setFragmentSource(fragSrc);
			lastDirections = directions;
			lastQuality = quality;
		}


		int program = blurShader.getProgramId();
		GlFacade.useProgram(program);
		// u_strength is looked up and set every frame after useProgram, so edits to size or
		// intensity take effect immediately.
		GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_strength"), strength);

		GlFacade.blendAlpha();
		blurShader.drawAt(capture.getTexture(), 1f, 1f, 0f, 0f);
		drawBlurResult(capture, camera);
	}

	/**
	 * Binds the capture buffer, clears only its depth, and draws the filterFramebuffer texture
	 * over it using a plain quad built on first use.
	 */
	public final void drawBlurResult(Framebuffer captureBuffer, Camera camera) {
		if (copyQuad == null) {
			copyQuad = new FullScreenQuad();
			copyQuad.load("Engine/Primitives/Models/fsq.obj");
		}

		captureBuffer.bind();
		GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);
		copyQuad.drawAt(camera.filterFramebuffer.getTexture(), 1f, 1f, 0f, 0f);
	}


	@Override
	public FilterGaussianBlur getCameraFilter() {
		// A single wrapper is created lazily and then returned on every call.
		if (cameraFilterCache == null) {
			cameraFilterCache = new FilterGaussianBlur(this);
		}
		return cameraFilterCache;
	}

}
