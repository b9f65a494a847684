package materials;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid.InfinityGridBinder;

import app.shader2.MaterialShaderBuilder;
import app.shaderdata.ShaderFlag;

/**
 * Builds the editor's infinite ground grid shader: a transparent grid drawn over the whole
 * floor plane, tinted and spaced by its InfinityGridBinder.
 */
public class MaterialFactory {

    /**
     * Returns the builder unbuilt, so callers can still add modules.
     */
    public static MaterialShaderBuilder create() {
        MaterialShaderBuilder builder = new MaterialShaderBuilder("Editor/InfinityGrid", new InfinityGridBinder());
        builder.setDeferredVertex("Material/InfinityGrid/vertex");
        builder.setDeferredFragment("Material/InfinityGrid/fragment");
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));
        return builder;
    }
}
