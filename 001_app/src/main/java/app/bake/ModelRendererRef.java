/*
 * Holds a ModelRenderer only through a weak reference, so this holder does not keep it alive. Once
 * the renderer is collected, getRenderer returns null, and hasRenderer and isAttached both return
 * false.
 */
package app.bake;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

import java.lang.ref.WeakReference;

public class ModelRendererRef {
    public final WeakReference<ModelRenderer> renderer;

    public ModelRendererRef(ModelRenderer r) {
        this.renderer = new WeakReference<>(r);
    }

    public ModelRenderer getRenderer() {
        return renderer.get();
    }

    public boolean hasRenderer() {
        return renderer.get() != null;
    }

    public boolean isAttached() {
        ModelRenderer r = renderer.get();
        return r != null;

    }
}
