/*
 * Assembles, but does not build, the shader description for the self-illuminated MatCap material.
 * Each call returns a fresh MaterialShaderBuilder that holds its binder, its deferred vertex and
 * fragment shader paths and a fixed set of flag modules, and leaves any further setup to the
 * caller.
 */
package materials;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.MatCap.MatCapSelfIluminBinder;

import app.shaderdata.ShaderFlag;
import app.shader2.MaterialShaderBuilder;

public class MatCapMaterials {
    public static MaterialShaderBuilder createSelfIlumin(){
        MaterialShaderBuilder builder = new MaterialShaderBuilder("MatCap/SelfIlumin",new MatCapSelfIluminBinder());
        builder.setDeferredVertex("Material/MatCap/selfIluminVertex");
        builder.setDeferredFragment("Material/MatCap/selfIluminFragment");

        builder.addModule(new ShaderFlag("hasNormal"));
        builder.addModule(new ShaderFlag("isTransparent"));
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));
        return builder;
    }
}
