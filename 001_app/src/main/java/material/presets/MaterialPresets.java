/*
 * Builds two preconfigured MaterialShaderBuilder instances. Each has a name, a binder, a deferred
 * vertex shader path, a fragment shader path and a list of ShaderFlag modules. Every call
 * constructs a new builder, so callers may add or change modules without affecting later calls.
 */
package material.presets;

import app.shader2.MaterialShaderBuilder;
import app.shaderdata.ShaderFlag;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.TransparentPBRBinder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.TransparentSelfIluminBinder;

public class MaterialPresets {
    /**
     * The standard preset registers 21 flags, from hasAlbedo through fogSQRT.
     */
    public static MaterialShaderBuilder createStandardMaterial() {
        // The builder is named under Transparent and paired with TransparentPBRBinder, while the
        // shaders set just below come from the Material/PBR folder.
        MaterialShaderBuilder shaderBuilder = new MaterialShaderBuilder(
                "Transparent/Standard",
                new TransparentPBRBinder()
        );
        shaderBuilder.setDeferredVertex("Material/PBR/StandardVertex");
        shaderBuilder.setDeferredFragment("Material/PBR/StandardFragment");
        shaderBuilder.addModule(new ShaderFlag("hasAlbedo"));
        shaderBuilder.addModule(new ShaderFlag("hasNormal"));
        shaderBuilder.addModule(new ShaderFlag("hasRoughness"));
        shaderBuilder.addModule(new ShaderFlag("hasAO"));
        shaderBuilder.addModule(new ShaderFlag("hasEmissive"));
        shaderBuilder.addModule(new ShaderFlag("hasMetallic"));
        shaderBuilder.addModule(new ShaderFlag("enableAlphaCutout"));
        shaderBuilder.addModule(new ShaderFlag("receiveLight"));
        shaderBuilder.addModule(new ShaderFlag("hasHeight"));
        shaderBuilder.addModule(new ShaderFlag("discardEdges"));
        shaderBuilder.addModule(new ShaderFlag("disableTransparency"));
        shaderBuilder.addModule(new ShaderFlag("useWorldUV"));
        shaderBuilder.addModule(new ShaderFlag("enableGGX"));
        shaderBuilder.addModule(new ShaderFlag("enableBRDF"));
        shaderBuilder.addModule(new ShaderFlag("enableDotSpecular"));
        shaderBuilder.addModule(new ShaderFlag("isTransparent"));
        shaderBuilder.addModule(new ShaderFlag("enableTonemap"));
        shaderBuilder.addModule(new ShaderFlag("enableUncharted2"));
        shaderBuilder.addModule(new ShaderFlag("enableACES"));
        shaderBuilder.addModule(new ShaderFlag("enableFog"));
        shaderBuilder.addModule(new ShaderFlag("fogSQRT"));
        return shaderBuilder;
    }

    /**
     * Registers 10 of the standard preset's flags. It has no normal, roughness, AO, emissive,
     * metallic, receiveLight, disableTransparency, useWorldUV, GGX, BRDF or dot-specular flags.
     */
    public static MaterialShaderBuilder createSelfIluminMaterial() {
        MaterialShaderBuilder shaderBuilder = new MaterialShaderBuilder(
                "Transparent/SelfIlumin",
                new TransparentSelfIluminBinder()
        );
        // Unlike the standard preset, both shader paths here live under Material/Transparent.
        shaderBuilder.setDeferredVertex("Material/Transparent/SelfIluminVertex");
        shaderBuilder.setDeferredFragment("Material/Transparent/SelfIluminFragment");
        shaderBuilder.addModule(new ShaderFlag("hasAlbedo"));
        shaderBuilder.addModule(new ShaderFlag("enableAlphaCutout"));
        shaderBuilder.addModule(new ShaderFlag("hasHeight"));
        shaderBuilder.addModule(new ShaderFlag("discardEdges"));


        // isTransparent and the tonemap and fog flags that follow match the tail of the standard
        // preset, in the same order.
        shaderBuilder.addModule(new ShaderFlag("isTransparent"));


        shaderBuilder.addModule(new ShaderFlag("enableTonemap"));
        shaderBuilder.addModule(new ShaderFlag("enableUncharted2"));
        shaderBuilder.addModule(new ShaderFlag("enableACES"));
        shaderBuilder.addModule(new ShaderFlag("enableFog"));
        shaderBuilder.addModule(new ShaderFlag("fogSQRT"));
        return shaderBuilder;
    }
}
