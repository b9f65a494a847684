/*
 * Assembles a MaterialShaderBuilder for the skybox: it wraps a new SkyboxMaterial, sets the vertex
 * and fragment shader names, and adds six named ShaderFlag modules. Each call returns a new,
 * independent builder that the caller finishes building.
 */
package app.skybox2;

import app.shader2.MaterialShaderBuilder;

import app.shaderdata.ShaderFlag;

public class SkyboxMaterialFactory {
    public static MaterialShaderBuilder create() {
        MaterialShaderBuilder builder =  new MaterialShaderBuilder(new SkyboxMaterial());
        builder.setVertex("Material/Skybox/Simple/vertex");
        builder.setFragment("Material/Skybox/Simple/pos");
        builder.addModule(new ShaderFlag("hasAlbedo"));
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));
        return builder;
    }
}
