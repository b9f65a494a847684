/*
 * Checks that VertexShader.loadFile finds a vertex shader by name next to the material shader
 * script that asks for it and returns its source text unchanged.
 */
package q;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import JAVARuntime.MaterialShader;
import JAVARuntime.VertexShader;
import host.EngineHost;
import host.EngineHostApi;

@RunWith(RobolectricTestRunner.class)
public class VertexShaderTest {

    /**
     * A material shader script loads a vertex shader by name from the file beside its own script.
     */
    @Test
    public void loadFileReadsTheVertexFileBesideTheShaderScript() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The engine host is a dynamic proxy that answers getActivity with a real Robolectric
        // activity and every other call with null, so the loader gets an activity from the host.
        EngineHost.host = (EngineHostApi) Proxy.newProxyInstance(EngineHostApi.class.getClassLoader(),
                new Class[]{EngineHostApi.class}, (p, m, a) -> m.getName().equals("getActivity") ? activity : null);
        MaterialShader script = new MaterialShader();
        // The runtime shader records the script's path, q/Shaders/Glow.java; the name glow is
        // looked up against that folder.
        script.materialShader = new com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader(
                "Glow", script, MaterialShader.class, "q/Shaders/Glow.java");

        VertexShader shader = VertexShader.loadFile(script, "glow");

        assertEquals("void main(){ gl_Position = vec4(0.0); }", shader.code);
    }
}
