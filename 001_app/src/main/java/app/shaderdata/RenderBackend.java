package app.shaderdata;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources of one material shader (vertex, optional geometry, fragment) with the flags and
 * integer defines that are written into them before compiling. Changing a flag or define marks
 * the backend modified, which tells RenderShader to rebuild its program.
 */
public class RenderBackend implements Cloneable {

    public final List<ShaderFlag> flags;
    public final List<ShaderDefineEntry> defines;
    public final String vertexCode;
    public final String geometryCode;
    public final String fragmentCode;
    public boolean modified = false;

    public RenderBackend(List<ShaderFlag> flags, List<ShaderDefineEntry> defines, String vertexCode, String geometryCode, String fragmentCode) {
        this.flags = flags != null ? flags : new ArrayList<ShaderFlag>();
        this.defines = defines != null ? defines : new ArrayList<ShaderDefineEntry>();
        this.vertexCode = vertexCode;
        this.geometryCode = geometryCode;
        this.fragmentCode = fragmentCode;
    }

    /**
     * A new list holding a copy of every flag, so the copies can be switched independently.
     */
    public static List<ShaderFlag> copyFlags(List<ShaderFlag> flags) {
        List<ShaderFlag> out = new ArrayList<>();
        if (flags != null) {
            for (ShaderFlag flag : flags) {
                out.add(flag.copy());
            }
        }
        return out;
    }

    public static List<ShaderFlag> fromFlags(List<ShaderFlag> flags) {
        return copyFlags(flags);
    }

    public static List<ShaderDefineEntry> copyDefines(List<ShaderDefineEntry> defines) {
        List<ShaderDefineEntry> out = new ArrayList<>();
        if (defines != null) {
            for (ShaderDefineEntry define : defines) {
                out.add(define.copy());
            }
        }
        return out;
    }

    public static List<ShaderDefineEntry> fromDefines(List<ShaderDefineEntry> defines) {
        return copyDefines(defines);
    }

    /**
     * Switches a declared flag; a name that no flag carries is ignored. Only a real change marks
     * the backend modified.
     */
    public void setBool(String name, boolean value) {
        for (int i = 0; i < flags.size(); i++) {
            ShaderFlag flag = flags.get(i);
            if (flag.name.equals(name)) {
                if (flag.enabled != value) {
                    flag.enabled = value;
                    modified = true;
                }
                return;
            }
        }
    }

    /**
     * Sets an integer define, adding it when it is not there yet.
     */
    public void setInt(String name, int value) {
        for (int i = 0; i < defines.size(); i++) {
            ShaderDefineEntry define = defines.get(i);
            if (define.name.equals(name)) {
                if (define.value != value) {
                    define.value = value;
                    modified = true;
                }
                return;
            }
        }
        defines.add(new ShaderDefineEntry(name, value));
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    public String getGeometryCode() {
        return geometryCode;
    }

    public String getFragmentCode() {
        return fragmentCode;
    }

    public String buildVertexCode() {
        return applyHeader(vertexCode);
    }

    public String buildGeometryCode() {
        return applyHeader(geometryCode);
    }

    public String buildFragmentCode() {
        return applyHeader(fragmentCode);
    }

    /**
     * The define lines for the current state: one per enabled flag, one per integer define.
     */
    public String buildDefines() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.size(); i++) {
            ShaderFlag flag = flags.get(i);
            if (flag.enabled) {
                sb.append("#define ").append(flag.name).append('\n');
            }
        }
        for (int i = 0; i < defines.size(); i++) {
            ShaderDefineEntry define = defines.get(i);
            sb.append("#define ").append(define.name).append(' ').append(define.value).append('\n');
        }
        return sb.toString();
    }

    /**
     * Puts the defines right after the "#version" line when the source has one (GLSL requires it
     * first), otherwise at the top. A null source stays null.
     */
    public final String applyHeader(String source) {
        if (source == null) return null;
        String header = buildDefines();
        if (header.isEmpty()) return source;
        int versionAt = source.indexOf("#version");
        if (versionAt >= 0 && source.substring(0, versionAt).trim().isEmpty()) {
            int lineEnd = source.indexOf('\n', versionAt);
            if (lineEnd < 0) {
                return source + "\n" + header;
            }
            return source.substring(0, lineEnd + 1) + header + source.substring(lineEnd + 1);
        }
        return header + source;
    }

    /**
     * Flags and defines are copied; the source texts are shared, being immutable.
     */
    @Override
    public RenderBackend clone() {
        RenderBackend copy = new RenderBackend(copyFlags(flags), copyDefines(defines), vertexCode, geometryCode, fragmentCode);
        copy.modified = modified;
        return copy;
    }
}
