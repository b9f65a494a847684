/*
 * Holds a skinned model renderer through a final weak reference, so the wrapper never keeps the
 * renderer alive.
 */
package app.refs;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;

import java.lang.ref.WeakReference;

public class SkinnedModelRendererRef {
	
	public final WeakReference<SkinnedModelRenderer> rendererRef;
	
	public SkinnedModelRendererRef(SkinnedModelRenderer renderer) {
		this.rendererRef = new WeakReference<>(renderer);
	}
	
	public SkinnedModelRenderer getRenderer() {
		return this.rendererRef.get();
	}
	
	/**
	 * isAlive and isPresent are the same test. Either one can turn false between calls, so check
	 * the result of getRenderer for null instead.
	 */
	public boolean isAlive() {
		return this.rendererRef.get() != null;
	}
	
	public boolean isPresent() {
		return this.rendererRef.get() != null;
	}
	
}
