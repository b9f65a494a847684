package app.shaderdata;

/**
 * A named on/off switch of a material shader. While enabled it is written into the shader source
 * as "#define name", so the GLSL code can test it with #ifdef.
 */
public class ShaderFlag {

    public final String name;
    public boolean enabled;

    public ShaderFlag(String name) {
        this(name, false);
    }

    public ShaderFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public ShaderFlag copy() {
        return new ShaderFlag(name, enabled);
    }
}
