package app.render.layer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

/**
 * One render layer: a model renderer drawn pinned to a layer camera.
 */
public class LayerNode {
    public ModelRenderer renderer;

    /**
     * Frees the renderer's mesh and material hold and drops it; a second call does nothing.
     */
    public void release() {
        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }
    }
}
