package JAVARuntime;

import java.util.List;

/**
 * What a material shader script draws in one render call: the meshes that use its material, each
 * with the objects drawing it, and the lights in view.
 */
public class MSRenderData {
    public List<RenderableVertex> vertexes;
    public List<Light> lights;

    public MSRenderData(List<RenderableVertex> vertexes) {
        this.vertexes = vertexes;
    }
}
