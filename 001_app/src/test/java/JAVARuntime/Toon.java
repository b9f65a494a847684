package JAVARuntime;

/**
 * A test game material shader script.
 */
public class Toon extends MaterialShader {
    public String getShaderName() {
        return "Toon Shading";
    }
}
