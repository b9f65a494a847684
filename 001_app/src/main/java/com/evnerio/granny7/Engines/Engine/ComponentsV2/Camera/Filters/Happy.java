/*
 * Overlays a fixed asset texture, tinted by an inspector color, across the camera's scaled
 * rectangle during prepare, using premultiplied blending. The texture is requested once and the
 * quad is built on first use. Nothing is drawn while the texture is loading. getCameraFilter hands
 * out one wrapper that is created lazily.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterHappy;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render2.Framebuffer;

import texture.Texture2;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

public class Happy extends Filter {

	public static final String TYPE_NAME = "Happy";
	public static String TEXTURE_PATH = "@@ASSET@@/Engine/Filters/happy.jpg";
	public FilterHappy cameraFilterCache;



	public FullScreenQuad quad = null;

	@Inspectable
	public ColorINT color = new ColorINT(45, 255, 255, 255);
	public Texture2 texture;

	public Happy() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}


	@Override
	public void prepare(Framebuffer capture, Camera camera) {
		super.prepare(capture, camera);
		// The load is requested only once; following frames poll the same texture until it reports
		// loaded.
		if (texture == null) {
			texture = DefaultTextures.load(TEXTURE_PATH);
		}
		if (!texture.isLoaded())
			return;

		if (quad == null) {
			quad = new FullScreenQuad();
			quad.load("Engine/Primitives/Models/fsq.obj");
		}

		GlFacade.blendPremultiplied();

		quad.drawColored(texture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

		// Restore alpha blending so the premultiplied mode does not carry over to later draws.
		GlFacade.blendAlpha();

	}

	@Override
	public FilterHappy getCameraFilter() {
		// Built on the first call and returned unchanged on every later call.
		if (cameraFilterCache == null) {
			cameraFilterCache = new FilterHappy(this);
		}
		return cameraFilterCache;
	}
}
