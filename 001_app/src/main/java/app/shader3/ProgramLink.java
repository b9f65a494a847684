package app.shader3;

import app.shader2.MaterialShaderBuilder;

public class ProgramLink {

    public ShaderBinder state;
    public RenderShader program;

    public boolean hasProgram() {
        return program != null;
    }

    public static ProgramLink createDefault(MaterialShaderBuilder source) {
        return createWith(source, false);
    }

    /**
     * Both state and program come from source. program is whatever buildSourceSet returns, so
     * hasProgram is false when that is null.
     */
    static public ProgramLink createWith(MaterialShaderBuilder source, boolean enabled) {
        ProgramLink instance = new ProgramLink();
        instance.state = source.getContext();
        instance.program = source.buildSourceSet();
        return instance;
    }
}
