/*
 * Applies a radial flare shader to the camera's captured image in onRender, then copies the
 * camera's shared filterFramebuffer texture back over the capture. Radial length, image brightness
 * and flare brightness are uploaded every frame as one vec3 uniform, so changes reach the shader
 * on the next render. Quads are built on first use and released in dispose, and getCameraFilter
 * returns one cached wrapper.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import android.opengl.GLES20;
import JAVARuntime.FilterRadialFlare;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.render2.Framebuffer;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

public class RadialFlare extends Filter {

	public static final String TYPE_NAME = "RadialFlare";



	public FilterRadialFlare cameraFilterCache;

	@Inspectable
	public float radialLength = 0.95f;

	@Inspectable
	public float imageBrightness = 9f;

	@Inspectable
	public float flareBrightness = 4.5f;

	public FullScreenQuad flareQuad = null;
	public FullScreenQuad copyQuad = null;


	public RadialFlare() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Both flareQuad and copyQuad are released here.
		if (flareQuad != null) {
			flareQuad.release();
			flareQuad = null;
		}
		if (copyQuad != null) {
			copyQuad.release();
			copyQuad = null;
		}
	}

	@Override
	public void onRender(Framebuffer capture, Camera camera) {
		super.onRender(capture, camera);

		// filterFramebuffer belongs to the camera and other filters also use it. It is created
		// lazily and resized every frame to the capture's width and height.
		if (camera.filterFramebuffer == null) {
			camera.filterFramebuffer = new Framebuffer(capture.getWidth(), capture.getHeight());
		}
		camera.filterFramebuffer.resize(capture.getWidth(), capture.getHeight());

		if (flareQuad == null) {
			flareQuad = new FullScreenQuad();
			flareQuad.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/radialFlare");
		}

		int shaderId = flareQuad.getProgramId();

		GlFacade.useProgram(shaderId);

		// u_options carries (radialLength, imageBrightness, flareBrightness), which is (0.95, 9,
		// 4.5) by default.
		int uOptsLoc = GlFacade.getUniformLocation(shaderId, "u_options");

		// GL returns -1 for a uniform the program lacks, so in that case the upload is skipped
		// rather than sent to an invalid location.
		if (uOptsLoc >= 0) {
			GlFacade.uniform3f(uOptsLoc, radialLength, imageBrightness, flareBrightness);
		}


		GlFacade.blendAlpha();
		flareQuad.drawAt(capture.getTexture(), 1f, 1f, 0f, 0f);
		drawFlareResult(capture, camera);
	}

	/**
	 * Binds the capture buffer, clears only its depth, and draws the filterFramebuffer texture
	 * onto it through a plain quad made on first use.
	 */
	public final void drawFlareResult(Framebuffer captureBuffer, Camera camera) {
		if (copyQuad == null) {
			copyQuad = new FullScreenQuad();
			copyQuad.load("Engine/Primitives/Models/fsq.obj");
		}

		captureBuffer.bind();
		GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);
		copyQuad.drawAt(camera.filterFramebuffer.getTexture(), 1f, 1f, 0f, 0f);
	}

	/**
	 * These accessors read and write the same fields the inspector edits. Any new value is sent to
	 * the shader on the next onRender.
	 */
	public float getFlareBrightness() {
		return flareBrightness;
	}

	public float getImageBrightness() {
		return imageBrightness;
	}

	public float getRadialLength() {
		return radialLength;
	}

	public void setFlareBrightness(float v) {
		this.flareBrightness = v;
	}

	public void setImageBrightness(float v) {
		this.imageBrightness = v;
	}

	public void setRadialLength(float v) {
		this.radialLength = v;
	}

	@Override
	public FilterRadialFlare getCameraFilter() {
		// Built once on the first call and returned from then on.
		if (cameraFilterCache == null) {
			cameraFilterCache = new FilterRadialFlare(this);
		}
		return cameraFilterCache;
	}

}
