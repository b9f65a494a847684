/*
 * Single-method contract for objects that hand out a ReferencedObject renderer.
 */
package app.layout;

import texture.ReferencedObject;

public interface RendererProvider {
    ReferencedObject getRenderer();
}
