/*
 * Draws a user-chosen texture, tinted by an inspector color, over the camera's scaled rectangle
 * during prepare, using one of three blend modes. The texture is reloaded only when a non-empty
 * file name differs from the one last loaded, and the full-screen quad is built the first time it
 * is needed. After the draw, blending is set back to alpha blending.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;
import app.render2.Framebuffer;

import texture.ReferencedObject;

import inspector.Inspectable;

import render.gpu.FullScreenQuad;

public class Custom extends Filter {

	public static final String TYPE_NAME = "Custom";
	public FullScreenQuad quad = null;



	/**
	 * Name of the file the current texture came from; prepare compares it with textureFile to
	 * decide whether to reload.
	 */
	public String loadedTextureFile;
	@Inspectable
	public String textureFile = null;
	@Inspectable
	public ColorINT color = new ColorINT(147, 255, 255, 255);
	@Inspectable
	public BlendMode blend = BlendMode.Additive;
	public ReferencedObject texture;


	public Custom() {
		super(TYPE_NAME);
	}

	@Override
	public String getName() {
		return TYPE_NAME;
	}

	@Override
	public void prepare(Framebuffer capture, Camera camera) {
		super.prepare(capture, camera);


		// A reload happens only for a non-empty name that differs from the loaded one. Switching
		// from "a.png" to "b.png" reloads, while clearing textureFile to null or empty keeps
		// drawing the old texture.
		boolean needsGet = false;

		if (loadedTextureFile == null) {
			if (textureFile != null && !textureFile.isEmpty()) {
				needsGet = true;
			}
		} else {
			if (!loadedTextureFile.equals(textureFile)) {
				if (textureFile != null && !textureFile.isEmpty()) {
					needsGet = true;
				}
			}
		}


		if (needsGet) {

			texture = DefaultTextures.load(textureFile);
			loadedTextureFile = textureFile;
		}

		// Nothing is drawn until a texture exists and has finished loading, so the filter shows
		// nothing while the file loads or if no file was ever set.
		if (texture == null)
			return;
		if (!texture.isLoaded())
			return;

		if (quad == null) {
			quad = new FullScreenQuad();
			quad.load("Engine/Primitives/Models/fsq.obj");
		}

		switch (blend) {
			case Additive:
				GlFacade.blendAdditive();
				break;
			case Normal:
				GlFacade.blendAlpha();
				break;
			case Subtractive:
				GlFacade.blendInvertedAlpha();
				break;
		}

		quad.drawColored(texture, color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);

		// Put blending back to alpha so that later draws are not affected by the chosen mode.
		GlFacade.blendAlpha();

	}




	public enum BlendMode {
		Additive,
		Normal,
		Subtractive
	}

}
