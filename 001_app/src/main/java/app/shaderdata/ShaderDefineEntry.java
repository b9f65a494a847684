package app.shaderdata;

/**
 * A named integer constant of a material shader, written into the source as
 * "#define name value".
 */
public class ShaderDefineEntry {

    public final String name;
    public int value;

    public ShaderDefineEntry(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public ShaderDefineEntry copy() {
        return new ShaderDefineEntry(name, value);
    }
}
