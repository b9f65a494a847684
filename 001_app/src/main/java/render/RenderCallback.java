/*
 * Callback fired when a queued render finishes, given the request's tag, the resulting texture and
 * a path.
 */
package render;

import texture.Texture2;

public interface RenderCallback {

    void onRendered(Object tag, Texture2 renderedTexture, String path);
}
