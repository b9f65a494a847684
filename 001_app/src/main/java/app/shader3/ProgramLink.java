package app.shader3;

import app.shader2.MaterialShaderBuilder;

public class ProgramLink {

    public ShaderBinder binder;
    public RenderShader shader;

    public boolean hasProgram() {
        return shader != null;
    }

    public static ProgramLink createDefault(MaterialShaderBuilder source) {
        return createWith(source, false);
    }

    /**
     * Both binder and shader come from source. shader is whatever buildSourceSet returns, so
     * hasProgram is false when that is null.
     */
    static public ProgramLink createWith(MaterialShaderBuilder source, boolean enabled) {
        ProgramLink instance = new ProgramLink();
        instance.binder = source.getContext();
        instance.shader = source.buildSourceSet();
        return instance;
    }
}
