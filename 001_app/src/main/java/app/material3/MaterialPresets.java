/*
 * Builds three preset shader descriptions, each returned as a fresh MaterialShaderBuilder set up
 * with a name, a binder object, a vertex source path, a fragment source path and twenty ShaderFlag
 * modules. Every factory runs the same sequence: construct the builder, set both source paths, add
 * the flags, then return the builder with no further calls. The PBR and PBRHeight presets differ
 * only in name and binder type. The Metallic preset uses its own vertex and fragment paths and
 * adds hasEnvironment where the other two add hasEmissive. No state is shared between calls.
 */
package app.material3;

import app.shader2.MaterialShaderBuilder;
import app.shaderdata.ShaderFlag;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt.PBPBRBinder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt.PBPBRHeightBinder;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Prebuilt.PBPBRMetallicBinder;

/**
 * Holds only static factories; the public no-argument constructor keeps no state, so an instance
 * offers nothing beyond the static methods.
 */
public class MaterialPresets {

    public MaterialPresets(){ }

    /**
     * Each call builds a new builder, so a caller may add or change modules on the result without
     * affecting later presets.
     */
    public static MaterialShaderBuilder createPBRShader() {
        // The binder is created anew on each call rather than shared between builders.
        MaterialShaderBuilder pbr = new MaterialShaderBuilder("Prebuilt/PBR", new PBPBRBinder());
        // These two paths are repeated as literals in createPBRHeightShader, so editing them here
        // leaves the height preset unchanged.
        pbr.setVertex("Material/PBR/StandardVertex");
        pbr.setFragment("Material/PBR/StandardFragment");
        // The twenty flags are added in a fixed order that the other two factories repeat, with
        // one substitution in the Metallic case.
        pbr.addModule(new ShaderFlag("hasAlbedo"));
        pbr.addModule(new ShaderFlag("hasNormal"));
        pbr.addModule(new ShaderFlag("hasRoughness"));
        pbr.addModule(new ShaderFlag("hasAO"));
        pbr.addModule(new ShaderFlag("hasEmissive"));
        pbr.addModule(new ShaderFlag("hasMetallic"));
        pbr.addModule(new ShaderFlag("enableAlphaCutout"));
        pbr.addModule(new ShaderFlag("receiveLight"));
        pbr.addModule(new ShaderFlag("hasHeight"));
        pbr.addModule(new ShaderFlag("discardEdges"));
        pbr.addModule(new ShaderFlag("useWorldUV"));
        pbr.addModule(new ShaderFlag("enableGGX"));
        pbr.addModule(new ShaderFlag("enableBRDF"));
        pbr.addModule(new ShaderFlag("enableDotSpecular"));
        pbr.addModule(new ShaderFlag("isTransparent"));
        pbr.addModule(new ShaderFlag("enableTonemap"));
        pbr.addModule(new ShaderFlag("enableUncharted2"));
        pbr.addModule(new ShaderFlag("enableACES"));
        pbr.addModule(new ShaderFlag("enableFog"));
        pbr.addModule(new ShaderFlag("fogSQRT"));
        return pbr;
    }

    /**
     * Matches createPBRShader step for step apart from the builder name and the PBPBRHeightBinder,
     * including the same flag list with hasHeight.
     */
    public static MaterialShaderBuilder createPBRHeightShader() {
        MaterialShaderBuilder pbrHeight = new MaterialShaderBuilder("Prebuilt/PBRHeight", new PBPBRHeightBinder());
        pbrHeight.setVertex("Material/PBR/StandardVertex");
        pbrHeight.setFragment("Material/PBR/StandardFragment");
        pbrHeight.addModule(new ShaderFlag("hasAlbedo"));
        pbrHeight.addModule(new ShaderFlag("hasNormal"));
        pbrHeight.addModule(new ShaderFlag("hasRoughness"));
        pbrHeight.addModule(new ShaderFlag("hasAO"));
        pbrHeight.addModule(new ShaderFlag("hasEmissive"));
        pbrHeight.addModule(new ShaderFlag("hasMetallic"));
        pbrHeight.addModule(new ShaderFlag("enableAlphaCutout"));
        pbrHeight.addModule(new ShaderFlag("receiveLight"));
        pbrHeight.addModule(new ShaderFlag("hasHeight"));
        pbrHeight.addModule(new ShaderFlag("discardEdges"));
        pbrHeight.addModule(new ShaderFlag("useWorldUV"));
        pbrHeight.addModule(new ShaderFlag("enableGGX"));
        pbrHeight.addModule(new ShaderFlag("enableBRDF"));
        pbrHeight.addModule(new ShaderFlag("enableDotSpecular"));
        pbrHeight.addModule(new ShaderFlag("isTransparent"));
        pbrHeight.addModule(new ShaderFlag("enableTonemap"));
        pbrHeight.addModule(new ShaderFlag("enableUncharted2"));
        pbrHeight.addModule(new ShaderFlag("enableACES"));
        pbrHeight.addModule(new ShaderFlag("enableFog"));
        pbrHeight.addModule(new ShaderFlag("fogSQRT"));
        return pbrHeight;
    }

    /**
     * Uses the Metallic vertex and fragment sources and puts hasEnvironment in the fifth flag slot
     * in place of hasEmissive; the other nineteen flags and their order match the PBR presets.
     */
    public static MaterialShaderBuilder createPBRMetallicShader() {
        MaterialShaderBuilder pbrMetallic = new MaterialShaderBuilder("Prebuilt/PBRMetallic", new PBPBRMetallicBinder());
        pbrMetallic.setVertex("Material/PBR/MetallicVertex");
        pbrMetallic.setFragment("Material/PBR/MetallicFragment");
        pbrMetallic.addModule(new ShaderFlag("hasAlbedo"));
        pbrMetallic.addModule(new ShaderFlag("hasNormal"));
        pbrMetallic.addModule(new ShaderFlag("hasRoughness"));
        pbrMetallic.addModule(new ShaderFlag("hasAO"));
        pbrMetallic.addModule(new ShaderFlag("hasEnvironment"));
        pbrMetallic.addModule(new ShaderFlag("hasMetallic"));
        pbrMetallic.addModule(new ShaderFlag("enableAlphaCutout"));
        pbrMetallic.addModule(new ShaderFlag("receiveLight"));
        pbrMetallic.addModule(new ShaderFlag("hasHeight"));
        pbrMetallic.addModule(new ShaderFlag("discardEdges"));
        pbrMetallic.addModule(new ShaderFlag("useWorldUV"));
        pbrMetallic.addModule(new ShaderFlag("enableGGX"));
        pbrMetallic.addModule(new ShaderFlag("enableBRDF"));
        pbrMetallic.addModule(new ShaderFlag("enableDotSpecular"));
        pbrMetallic.addModule(new ShaderFlag("isTransparent"));
        pbrMetallic.addModule(new ShaderFlag("enableTonemap"));
        pbrMetallic.addModule(new ShaderFlag("enableUncharted2"));
        pbrMetallic.addModule(new ShaderFlag("enableACES"));
        pbrMetallic.addModule(new ShaderFlag("enableFog"));
        pbrMetallic.addModule(new ShaderFlag("fogSQRT"));
        return pbrMetallic;
    }

}
