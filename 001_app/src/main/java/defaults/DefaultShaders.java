package defaults;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBRBinder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.TransparentPBRBinder;

import app.shader2.MaterialShaderBuilder;
import app.shaderdata.ShaderFlag;

/**
 * The shaders a material falls back to when its own template can't be found: standard PBR, opaque
 * or transparent. They are registered by name but not listed among the selectable templates.
 */
public class DefaultShaders {

    public static MaterialShaderBuilder createOpaque() {
        MaterialShaderBuilder builder = new MaterialShaderBuilder("Default/Opaque", new PBRBinder());
        builder.setDeferredVertex("Material/PBR/StandardVertex");
        builder.setDeferredFragment("Material/PBR/StandardFragment");
        addFlags(builder);
        return builder;
    }

    public static MaterialShaderBuilder createTransparent() {
        MaterialShaderBuilder builder = new MaterialShaderBuilder("Default/Transparent", new TransparentPBRBinder());
        builder.setDeferredVertex("Material/PBR/StandardVertex");
        builder.setDeferredFragment("Material/PBR/StandardFragment");
        addFlags(builder);
        builder.addModule(new ShaderFlag("disableTransparency"));
        return builder;
    }

    /**
     * The switches of the standard PBR shader pair.
     */
    public static void addFlags(MaterialShaderBuilder builder) {
        String[] flags = {"hasAlbedo", "hasNormal", "hasRoughness", "hasAO", "hasEmissive", "hasMetallic",
                "enableAlphaCutout", "receiveLight", "hasHeight", "discardEdges", "useWorldUV", "enableGGX",
                "enableBRDF", "enableDotSpecular", "isTransparent", "enableTonemap", "enableUncharted2",
                "enableACES", "enableFog", "fogSQRT"};
        for (String flag : flags) {
            builder.addModule(new ShaderFlag(flag));
        }
    }
}
