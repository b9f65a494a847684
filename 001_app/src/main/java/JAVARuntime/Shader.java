package JAVARuntime;

import shader.ShaderProgram;

/**
 * Script-side handle of a compiled GL program (ShaderProgram).
 */
@ClassCategory(cat = {"Shaders"})
public class Shader {
    public transient ShaderProgram instance;

    public Shader(ShaderProgram instance) {
        this.instance = instance;
    }
}
