package JAVARuntime;

import shader.ShaderProgram;

/**
 * A test game material shader script whose program is built from the game's shader files, which
 * use the engine's fog and sun light imports.
 */
public class Foggy extends MaterialShader {
    public ShaderProgram program;

    public String getShaderName() {
        return "Foggy";
    }

    public void start() {
        program = new ShaderProgram.ShaderBuilder(true)
                .setVertexFile(new VertexGLSLFile("Files/Shaders/foggy.vglsl"))
                .setFragmentFile(new FragmentGLSLFile("Files/Shaders/foggy.fglsl"))
                .createProgram().compileVertex().compileFragment().buildProgram();
    }
}
