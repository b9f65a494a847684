/*
 * Builds the shader description for the atmospheric skybox material: a MaterialShaderBuilder
 * around a fresh SkyboxPrototype, with the skybox vertex and fragment sources and eleven
 * ShaderFlag modules, one per named option such as clouds, tonemapping and fog. Each call returns
 * a new builder that the caller can still change.
 */
package app.skybox;

import app.shader2.MaterialShaderBuilder;

import app.shaderdata.ShaderFlag;

public class SkyboxMaterialFactory {
    public static MaterialShaderBuilder createSkyboxMaterial() {
        MaterialShaderBuilder builder = new MaterialShaderBuilder(new SkyboxPrototype());
        builder.setVertex("Material/Skybox/Atmos/vertex");
        builder.setFragment("Material/Skybox/Atmos/fragment");

        builder.addModule(new ShaderFlag("enableClouds"));
        builder.addModule(new ShaderFlag("enableCirrusClouds"));
        builder.addModule(new ShaderFlag("enableCumulusClouds"));
        builder.addModule(new ShaderFlag("enableMoonLight"));
        builder.addModule(new ShaderFlag("enableSunball"));
        builder.addModule(new ShaderFlag("enableMoonball"));
        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));

        return builder;
    }
}
