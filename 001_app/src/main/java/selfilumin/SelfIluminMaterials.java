/*
 * Each factory makes a MaterialShaderBuilder under its own name with a SelfIluminBinder, points it
 * at that variant's deferred vertex and fragment sources, and then adds the same set of shader
 * flags through addFlags, so both variants accept the same switches. The builder is returned for
 * the caller to use.
 */
package selfilumin;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin.SelfIluminBinder;

import app.shader2.MaterialShaderBuilder;
import app.shaderdata.ShaderFlag;

/**
 * Builds the self-illuminated (unlit) material shaders. The plain variant draws only the
 * material's own colour; the DIF variant's binder is active, so the lights are uploaded for it as
 * well.
 */
public class SelfIluminMaterials {

    public static MaterialShaderBuilder createSimple() {
        // The binder's no-argument form is used here, while createDif passes true; the two
        // variants differ only in this binder argument, their name and their shader sources.
        MaterialShaderBuilder builder = new MaterialShaderBuilder("SelfIlumin/Simple", new SelfIluminBinder());
        builder.setDeferredVertex("Material/SelfIlumin/SimpleVertex");
        builder.setDeferredFragment("Material/SelfIlumin/SimpleFragment");
        addFlags(builder);
        return builder;
    }

    public static MaterialShaderBuilder createDif() {
        MaterialShaderBuilder builder = new MaterialShaderBuilder("SelfIlumin/DIF", new SelfIluminBinder(true));
        builder.setDeferredVertex("Material/SelfIlumin/DIFVertex");
        builder.setDeferredFragment("Material/SelfIlumin/DIFFragment");
        addFlags(builder);
        return builder;
    }

    /**
     * The switches SelfIluminBinder writes.
     */
    public static void addFlags(MaterialShaderBuilder builder) {
        // Both variants get these same eight flags from this one place, so a flag added here
        // appears in both.
        builder.addModule(new ShaderFlag(SelfIluminBinder.HAS_ALBEDO));
        builder.addModule(new ShaderFlag(SelfIluminBinder.ENABLE_ALPHA_CUTOUT));
        builder.addModule(new ShaderFlag(SelfIluminBinder.HAS_HEIGHT));
        builder.addModule(new ShaderFlag(SelfIluminBinder.DISCARD_EDGES));
        builder.addModule(new ShaderFlag(SelfIluminBinder.ENABLE_FOG));
        builder.addModule(new ShaderFlag(SelfIluminBinder.ENABLE_TONEMAP));
        builder.addModule(new ShaderFlag(SelfIluminBinder.ENABLE_UNCHARTED2));
        builder.addModule(new ShaderFlag(SelfIluminBinder.ENABLE_ACES));
    }
}
