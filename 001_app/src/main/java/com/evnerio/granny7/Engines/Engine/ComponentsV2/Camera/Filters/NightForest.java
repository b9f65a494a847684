/*
 * Overlays the forest asset texture, tinted by an inspector color, across the camera's scaled
 * rectangle during prepare, using inverted-alpha blending. The texture is requested on the first
 * call and the quad is built once. Until the texture is loaded, nothing is drawn. getCameraFilter
 * returns a single wrapper that is created lazily and reused.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterNightForest;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render2.Framebuffer;

import texture.Texture2;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

public class NightForest extends Filter {

	public static final String TYPE_NAME = "NightForest";
	public static String TEXTURE_PATH = "@@ASSET@@/Engine/Filters/forest.jpg";
	public FilterNightForest cameraFilterCache;



	public FullScreenQuad quad = null;

	@Inspectable
	public ColorINT color = new ColorINT(147, 255, 255, 255);
	public Texture2 texture;

	public NightForest() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}


	@Override
	public void prepare(Framebuffer capture, Camera camera) {
		super.prepare(capture, camera);
		// Only the first prepare requests the texture; later calls poll the same object until it
		// reports loaded.
		if (texture == null) {
			texture = DefaultTextures.load(TEXTURE_PATH);
		}
		if (!texture.isLoaded())
			return;

		if (quad == null) {
			quad = new FullScreenQuad();
			quad.load("Engine/Primitives/Models/fsq.obj");
		}

		GlFacade.blendInvertedAlpha();

		quad.drawColored(texture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

		// Set blending back to alpha so that the following draws are unaffected.
		GlFacade.blendAlpha();

	}

	@Override
	public FilterNightForest getCameraFilter() {
		// Created on the first request; every later call returns the same wrapper.
		if (cameraFilterCache == null) {
			cameraFilterCache = new FilterNightForest(this);
		}
		return cameraFilterCache;
	}

}
