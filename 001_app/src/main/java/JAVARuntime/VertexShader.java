/*
 * Wraps GLSL vertex shader source text in the code field. It can be built from text, loaded as a
 * shader asset from a material shader's folder, or read from any input stream.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Graphics.RuntimeShading.VertexShaderScript;

import host.EngineHost;

import assets.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

@ClassCategory(cat = {"Shaders"})
public class VertexShader {
    public transient String code = null;

    public VertexShader(String code){
        this.code = code;
    }

    @MethodArgs(args = {"materialShader", "shaderName"})
    public static VertexShader loadFile(MaterialShader materialShader, String crossPath){
        // The asset path is the material's shader folder, a slash, the given name and the vertex
        // GLSL suffix. For example, folder "Shaders/Water" and name "wave" give
        // "Shaders/Water/wave" followed by that suffix.
        VertexShaderScript vertexShaderScript = AssetLoader.getInstance().load(AssetLoader.open(materialShader.getShaderFolderLocation() + "/" + crossPath + FormatDictionaries.VERTEX_GLSL, EngineHost.getActivity()), VertexShaderScript.class);
        if(vertexShaderScript != null) {
            return new VertexShader(vertexShaderScript.getCode());
        }

        // Returns null when the loader yields no script.
        return null;
    }

    @MethodArgs(args = {"inputStream"})
    public static VertexShader loadInputStream(InputStream inputStream) throws IOException {
        // Reads the whole stream as text; an IOException from reading is passed on to the caller.
        String text = AssetLoader.readText(inputStream);
        return new VertexShader(text);
    }
}
