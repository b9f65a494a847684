package JAVARuntime;

/**
 * Base of the game's material shader scripts, found by their shader name.
 */
public class MaterialShader {
    public String getShaderName() {
        return getClass().getSimpleName();
    }
}
