/*
 * Builds a material shader builder named "Water/Standard" with a new WaterBinder, deferred vertex
 * and fragment shader sources under Material/Water, and a fixed set of named ShaderFlag modules.
 * The builder is returned without any further calls on it, so the caller finishes setting it up.
 */
package engine.shaders;

import app.shader2.MaterialShaderBuilder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Water.WaterBinder;
import app.shaderdata.ShaderFlag;

public class WaterMaterialFactory {

    public static MaterialShaderBuilder createWaterMaterial() {
        // Each call creates its own binder, so builders returned by separate calls do not share
        // one.
        MaterialShaderBuilder builder = new MaterialShaderBuilder("Water/Standard",new WaterBinder());
        builder.setDeferredVertex("Material/Water/StandardVertex");
        builder.setDeferredFragment("Material/Water/StandardFragment");

        // Flags are added as separate modules in this order; each call creates a new ShaderFlag
        // instance.
        builder.addModule(new ShaderFlag("hasAlbedo"));
        builder.addModule(new ShaderFlag("hasNormal"));
        builder.addModule(new ShaderFlag("hasRoughness"));
        builder.addModule(new ShaderFlag("hasAO"));
        builder.addModule(new ShaderFlag("hasMetallic"));
        builder.addModule(new ShaderFlag("enableAlphaCutout"));

        builder.addModule(new ShaderFlag("receiveLight"));

        builder.addModule(new ShaderFlag("hasHeight"));
        builder.addModule(new ShaderFlag("useWorldUV"));

        builder.addModule(new ShaderFlag("enableGGX"));
        builder.addModule(new ShaderFlag("enableBRDF"));
        builder.addModule(new ShaderFlag("isTransparent"));
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));

        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));

        // The caller gets a new builder on each call.
        return builder;
    }
}
