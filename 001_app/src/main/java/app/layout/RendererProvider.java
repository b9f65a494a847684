package app.layout;

import app.render.ReferencedObject;

/**
 * Single-method source of the ReferencedObject used as renderer.
 */
public interface RendererProvider {
    ReferencedObject getRenderer();
}
