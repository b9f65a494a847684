package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * A test game material shader script that writes down the hooks the engine runs.
 */
public class Toon extends MaterialShader {
    public static final List<String> calls = new ArrayList<>();

    public String getShaderName() {
        return "Toon Shading";
    }

    public void start() {
        calls.add("start " + material.instance.name);
    }

    public void render(OGLES ogles, Camera camera, MSRenderData renderData) {
        calls.add("render " + renderData.vertexes.size() + " " + (renderData.vertexes.isEmpty() ? 0 : renderData.vertexes.get(0).objects.size()));
    }

    public void posRender(OGLES ogles) {
        calls.add("posRender");
    }
}
