/*
 * Overlays a fixed asset texture, tinted by an inspector color, across the camera's scaled
 * rectangle during prepare, using additive blending. The texture is requested once and the quad is
 * built once. Until the texture is loaded, prepare draws nothing. getCameraFilter returns a single
 * cached wrapper around this filter.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterRose;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render2.Framebuffer;

import texture.Texture2;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

public class Rose extends Filter {

	public static final String TYPE_NAME = "Rose";
	public static String TEXTURE_PATH = "@@ASSET@@/Engine/Filters/rose.jpg";
	public FilterRose cameraFilterCache;



	public FullScreenQuad quad = null;

	@Inspectable
	public ColorINT color = new ColorINT(80, 255, 255, 255);
	public Texture2 texture;

	public Rose() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}


	@Override
	public void prepare(Framebuffer capture, Camera camera) {
		super.prepare(capture, camera);
		// Only the first prepare requests the texture; later calls keep checking the same object
		// until it is loaded.
		if (texture == null) {
			texture = DefaultTextures.load(TEXTURE_PATH);
		}
		if (!texture.isLoaded())
			return;

		if (quad == null) {
			quad = new FullScreenQuad();
			quad.load("Engine/Primitives/Models/fsq.obj");
		}

		GlFacade.blendAdditive();

		quad.drawColored(texture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

		// Go back to alpha blending so that the additive mode does not leak into later draws.
		GlFacade.blendAlpha();

	}

	@Override
	public FilterRose getCameraFilter() {
		// Created lazily and reused, so callers share one wrapper.
		if (cameraFilterCache == null) {
			cameraFilterCache = new FilterRose(this);
		}
		return cameraFilterCache;
	}
}
