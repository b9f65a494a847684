package app.material;

import app.shader3.RenderShader;
import app.shader3.ShaderBinder;

/**
 * A material's link to its shader: the template name, the binder holding the material's values
 * and the RenderShader built from the template (null when the template had no sources).
 */
public class MaterialBinding {

    public final String name;
    public final ShaderBinder binder;
    public RenderShader shader;

    public MaterialBinding(String name, ShaderBinder binder) {
        this.name = name;
        this.binder = binder;
    }

    public ShaderBinder getBinder() {
        return binder;
    }

    /**
     * Ready to draw: a shader was built for it.
     */
    public boolean isReady() {
        return shader != null;
    }

    @Override
    public String toString() {
        return "MaterialBinding(" + name + ")\n" + RenderShader.toStringOrEmpty(shader);
    }
}
