/*
 * Shader binder for the skybox; copy returns a new SkyboxMaterial.
 */
package app.skybox2;

import binding.Bindable;

import app.shader3.ShaderBinder;

@Bindable
public class SkyboxMaterial extends ShaderBinder {
    @Override
    public ShaderBinder copy() {
        return new SkyboxMaterial();
    }
}
