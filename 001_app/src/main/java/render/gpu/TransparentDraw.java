package render.gpu;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * One draw held back for the transparent pass, drawn after the opaque ones in depth order. Either
 * modelRenderer or skinnedRenderer is set (both null for an instanced draw); dualFace draws it
 * without back-face culling.
 */
public class TransparentDraw {
    public final ModelRenderer modelRenderer;
    public final SkinnedModelRenderer skinnedRenderer;
    public final Material material;
    public final Vertex vertex;
    public final float[] matrix;
    /**
     * Distance from the camera, the sort key.
     */
    public final float depth;
    public final boolean dualFace;

    public TransparentDraw(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix,
                           float depth, boolean dualFace) {
        this.modelRenderer = modelRenderer;
        this.skinnedRenderer = null;
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.depth = depth;
        this.dualFace = dualFace;
    }

    public TransparentDraw(SkinnedModelRenderer skinnedRenderer, Material material, Vertex vertex, float[] matrix,
                           float depth, boolean dualFace) {
        this.modelRenderer = null;
        this.skinnedRenderer = skinnedRenderer;
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.depth = depth;
        this.dualFace = dualFace;
    }
}
