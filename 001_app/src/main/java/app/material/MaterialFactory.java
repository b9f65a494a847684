/*
 * Assembles the simple atlas material: a builder named with the atlas path and bound through an
 * AtlasBinder, deferred vertex and fragment shader sources, and a set of ShaderFlag modules. The
 * builder itself is returned, so callers can keep configuring it.
 */
package app.material;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas.AtlasBinder;

import app.shaderdata.ShaderFlag;
import app.shader2.MaterialShaderBuilder;

public class MaterialFactory {

    public static MaterialShaderBuilder createAtlasMaterial() {
        final MaterialShaderBuilder builder = new MaterialShaderBuilder("MagicAtlas/Simple",
                new AtlasBinder());

        builder.setDeferredVertex("Material/Atlas/SimpleVertex");
        builder.setDeferredFragment("Material/Atlas/SimpleFragment");

        // Each flag is added as its own module, in this order.
        builder.addModule(new ShaderFlag("hasAlbedo"));
        builder.addModule(new ShaderFlag("enableAlphaCutout"));
        builder.addModule(new ShaderFlag("hasLight"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));

        return builder;
    }

}
