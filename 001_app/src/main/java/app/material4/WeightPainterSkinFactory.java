/*
 * Assembles the material shader builder for skin weight painting: a MaterialShaderBuilder keyed
 * "Editor/Skin/Weight" with a WeightPainterBinder, deferred vertex and fragment sources, and five
 * named ShaderFlag modules. Each call returns a new builder; nothing is cached or shared between
 * calls.
 */
package app.material4;

import app.shader2.MaterialShaderBuilder;

import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter.WeightPainterBinder;

import app.shaderdata.ShaderFlag;

public class WeightPainterSkinFactory {
    public static MaterialShaderBuilder create()
    {
        MaterialShaderBuilder builder = new MaterialShaderBuilder("Editor/Skin/Weight", new WeightPainterBinder());
        builder.setDeferredVertex("Material/WeightPainter/vertex");
        builder.setDeferredFragment("Material/WeightPainter/fragment");

        builder.addModule(new ShaderFlag("enableTonemap"));
        builder.addModule(new ShaderFlag("enableUncharted2"));
        builder.addModule(new ShaderFlag("enableACES"));
        builder.addModule(new ShaderFlag("enableFog"));
        builder.addModule(new ShaderFlag("fogSQRT"));
        return builder;
    }
}
