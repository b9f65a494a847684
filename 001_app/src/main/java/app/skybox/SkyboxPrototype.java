/*
 * Skybox shader binder whose copy returns a new SkyboxPrototype, carrying over nothing from this
 * instance.
 */
package app.skybox;

import binding.Bindable;

import app.shader3.ShaderBinder;

@Bindable
public class SkyboxPrototype extends ShaderBinder {
    @Override
    public ShaderBinder copy() {
        return new SkyboxPrototype();
    }
}
