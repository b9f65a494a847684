package scene;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers of one material that draw the same mesh, so a pass binds the mesh once and draws
 * it for each of them. Material builds its entries from its renderers (getEntryCount / getEntry).
 */
public class RenderEntry {
    public final Vertex vertex;
    public final List<ModelRenderer> modelRenderers = new ArrayList<>();
    public final List<SkinnedModelRenderer> skinnedRenderers = new ArrayList<>();
    public final List<Vertex> lodVertices = new ArrayList<>();

    public RenderEntry(Vertex vertex) {
        this.vertex = vertex;
    }

    public List<ModelRenderer> getModelRenderers() {
        return modelRenderers;
    }

    public List<SkinnedModelRenderer> getSkinnedRenderers() {
        return skinnedRenderers;
    }

    /**
     * The meshes of the LOD levels of this entry's model renderers, each listed once.
     */
    public List<Vertex> getLodVertices() {
        return lodVertices;
    }

    /**
     * Adds the renderer and the meshes of its LOD levels.
     */
    public void addModelRenderer(ModelRenderer renderer) {
        modelRenderers.add(renderer);
        List<ModelRenderer.LodLevel> levels = renderer.getLodLevels();
        for (int i = 0; i < levels.size(); i++) {
            Vertex lodVertex = levels.get(i).getVertex();
            if (lodVertex != null && !lodVertices.contains(lodVertex)) {
                lodVertices.add(lodVertex);
            }
        }
    }
}
