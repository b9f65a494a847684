/*
 * Loads shader text from the app's assets, rewrites placeholders for the current device, and keeps
 * the results as named ShaderSource entries in one public list. reload clears the list and
 * registers the full-screen pair first, then the post-processing set, so index 0 becomes the
 * FullScreenQuad shader that findShader returns for unknown names. Every file read goes through
 * loadShaderSource, which turns a missing or unreadable file into an empty string instead of an
 * exception.
 */
package render2;

import android.content.res.AssetManager;

import core.AssetRoot;
import host.EngineHost;
import render.gpu.GpuCaps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShaderRegistry {

    /**
     * Order matters: findShader takes the first name match and falls back to element 0.
     */
    public final List<ShaderSource> shaders = new ArrayList<ShaderSource>();

    /**
     * Six effects (blur, bloom, chromaticAberration, radialFlare, vignette, ssao) share
     * FSQPos/defaultVertex.vshader, and each re-reads that file into its own entry; the other
     * effects load a vertex file named after the effect.
     */
    public final void registerFsqShaders() {
        shaders.add(new ShaderSource("FSQPos/videoplayer",
                loadShader("FSQPos/videoplayer" + ".vshader"),
                loadShader("FSQPos/videoplayer" + ".fshader")
        ));

        shaders.add(new ShaderSource("FSQPos/contrast",
                loadShader("FSQPos/contrast" + ".vshader"),
                loadShader("FSQPos/contrast" + ".fshader")
        ));

        shaders.add(new ShaderSource("FSQPos/blur",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/blur" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/bloom",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/bloom" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/chromaticAberration",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/chromaticAberration" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/radialFlare",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/radialFlare" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/vignette",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/vignette" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/ssao",
                loadShader("FSQPos/defaultVertex" + ".vshader"),
                loadShader("FSQPos/ssao" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/nmgen",
                loadShader("FSQPos/nmgen" + ".vshader"),
                loadShader("FSQPos/nmgen" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/brightness",
                loadShader("FSQPos/brightness" + ".vshader"),
                loadShader("FSQPos/brightness" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/saturation",
                loadShader("FSQPos/saturation" + ".vshader"),
                loadShader("FSQPos/saturation" + ".fshader")
        ));
        shaders.add(new ShaderSource("FSQPos/cbs",
                loadShader("FSQPos/cbs" + ".vshader"),
                loadShader("FSQPos/cbs" + ".fshader")
        ));
    }

    public final void registerFullScreenShaders() {
        shaders.add(new ShaderSource("FullScreenQuad/FullScreenQuad",
                loadShader("FullScreenQuad/FullScreenQuad" + ".vshader"),
                loadShader("FullScreenQuad/FullScreenQuad" + ".fshader")
        ));

        // Registered under the name Engine/GUI/guiquad but read from GUI/guiquad, so lookups must
        // use the registered name, not the file path.
        shaders.add(new ShaderSource("Engine/GUI/guiquad",
                loadShader("GUI/guiquad" + ".vshader"),
                loadShader("GUI/guiquad" + ".fshader")
        ));
    }



    /**
     * Linear scan by exact, case-sensitive name. With no match it returns shaders.get(0), which
     * throws IndexOutOfBoundsException if nothing has been registered yet.
     */
    public ShaderSource findShader(String shaderName) {
        ShaderSource result = null;
        for(final ShaderSource shader : shaders) {
            if(shader.getName().equals(shaderName)) {
                result = shader;
                break;
            }
        }

        if(result == null) {
            result = shaders.get(0);
        }

        return result;
    }

    public String loadShader(final String fileName) {
        return loadShaderSource(fileName, "");
    }

    /**
     * Reads the file under Engine/Graphics/Shaders/Engine/ line by line and re-joins the lines
     * with a newline, or with '|' when the name contains .cshader; a two-line file a, b becomes
     * "a\nb\n".
     */
    public String loadShaderSource(final String fileName, String appends){
        final AssetManager am = EngineHost.getAssets();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(
                    new InputStreamReader(am.open("Engine/Graphics/Shaders/Engine/"+ fileName))
            );
        }

        catch (IOException e){
            return "";
        }

        String line;
        final StringBuilder sb = new StringBuilder();
        try{
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if(fileName.contains(".cshader"))
                {
                    sb.append('|');
                }else{
                    sb.append('\n');
                }

            }
            reader.close();
            // Placeholders are replaced in order. The MAX_JOINTS line is rewritten only when it
            // reads exactly const int MAX_JOINTS = 40, so any other spacing or value is left as
            // is. The marker inserted before void main() is then replaced by appends, which places
            // caller code just above main; with empty appends, as loadShader passes, only blank
            // lines are added.
            return sb.toString()
                    .replace("[HIGH_PRECISION]", AssetRoot.engine.renderer.shaderPrecision)
                    .replace("[MEDIUM_PRECISION]", AssetRoot.Platform.GlVersion.mediump)
                    .replace("[LOW_PRECISION]", AssetRoot.Platform.GlVersion.lowp)
                    .replace("const int MAX_JOINTS = 40", "const int MAX_JOINTS = " + GpuCaps.getMaxJoints())
                    .replace("void main()", "\n" +
                        "[APPENDS]\n\n" +
                        "void main()"
                    )
                    .replace("[APPENDS]", appends);
        }
        catch (IOException e){
        }
        // A read failure also yields an empty string, which ShaderSource accepts because it
        // rejects only null.
        return "";
    }

    /**
     * Clearing first discards entries added earlier, and every file is read again from assets.
     */
    public void reload() {
        shaders.clear();

        registerFullScreenShaders();
        registerFsqShaders();
    }

}
