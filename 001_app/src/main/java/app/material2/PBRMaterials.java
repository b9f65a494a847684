/*
 * Produces configured MaterialShaderBuilder instances for two physically based materials. Each
 * factory method names the shader, pairs it with its binder, and points the deferred pass at a
 * vertex and a fragment source. It then registers twenty ShaderFlag modules covering maps,
 * lighting, transparency, tone mapping and fog. The two lists match flag for flag, except that the
 * metallic material registers hasEnvironment where the standard one registers hasEmissive. Every
 * call builds a new builder for the caller to use or change further.
 */
package app.material2;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.MetallicPBRBinder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBRBinder;

import app.shader2.MaterialShaderBuilder;

import app.shaderdata.ShaderFlag;

public class PBRMaterials {

	/**
	 * Metallic PBR material shader with its flags.
	 */
	public static MaterialShaderBuilder createMetallicMaterial() {
		// The name and the MetallicPBRBinder distinguish this variant from the standard one, which
		// uses PBRBinder.
		MaterialShaderBuilder builder = new MaterialShaderBuilder("PBR/Metallic", new MetallicPBRBinder());

		builder.setDeferredVertex("Material/PBR/MetallicVertex");
		builder.setDeferredFragment("Material/PBR/MetallicFragment");

		builder.addModule(new ShaderFlag("hasAlbedo"));
		builder.addModule(new ShaderFlag("hasNormal"));
		builder.addModule(new ShaderFlag("hasRoughness"));
		builder.addModule(new ShaderFlag("hasAO"));
		// Only the metallic material registers hasEnvironment; the standard one has hasEmissive in
		// this position.
		builder.addModule(new ShaderFlag("hasEnvironment"));
		builder.addModule(new ShaderFlag("hasMetallic"));
		builder.addModule(new ShaderFlag("enableAlphaCutout"));
		builder.addModule(new ShaderFlag("receiveLight"));
		builder.addModule(new ShaderFlag("hasHeight"));
		builder.addModule(new ShaderFlag("discardEdges"));

		builder.addModule(new ShaderFlag("useWorldUV"));
		builder.addModule(new ShaderFlag("enableGGX"));
		builder.addModule(new ShaderFlag("enableBRDF"));
		builder.addModule(new ShaderFlag("enableDotSpecular"));
		builder.addModule(new ShaderFlag("isTransparent"));

		builder.addModule(new ShaderFlag("enableTonemap"));
		builder.addModule(new ShaderFlag("enableUncharted2"));
		builder.addModule(new ShaderFlag("enableACES"));

		builder.addModule(new ShaderFlag("enableFog"));
		builder.addModule(new ShaderFlag("fogSQRT"));

		return builder;
	}

	public static MaterialShaderBuilder createStandardMaterial() {
		MaterialShaderBuilder builder = new MaterialShaderBuilder("PBR/Standard", new PBRBinder());

		builder.setDeferredVertex("Material/PBR/StandardVertex");
		builder.setDeferredFragment("Material/PBR/StandardFragment");

		builder.addModule(new ShaderFlag("hasAlbedo"));
		builder.addModule(new ShaderFlag("hasNormal"));
		builder.addModule(new ShaderFlag("hasRoughness"));
		builder.addModule(new ShaderFlag("hasAO"));
		// Only the standard material registers hasEmissive; every other flag matches the metallic
		// list and its order.
		builder.addModule(new ShaderFlag("hasEmissive"));
		builder.addModule(new ShaderFlag("hasMetallic"));
		builder.addModule(new ShaderFlag("enableAlphaCutout"));
		builder.addModule(new ShaderFlag("receiveLight"));
		builder.addModule(new ShaderFlag("hasHeight"));
		builder.addModule(new ShaderFlag("discardEdges"));

		builder.addModule(new ShaderFlag("useWorldUV"));
		builder.addModule(new ShaderFlag("enableGGX"));
		builder.addModule(new ShaderFlag("enableBRDF"));
		builder.addModule(new ShaderFlag("enableDotSpecular"));
		builder.addModule(new ShaderFlag("isTransparent"));

		builder.addModule(new ShaderFlag("enableTonemap"));
		builder.addModule(new ShaderFlag("enableUncharted2"));
		builder.addModule(new ShaderFlag("enableACES"));

		builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));

		return builder;
	}
}
