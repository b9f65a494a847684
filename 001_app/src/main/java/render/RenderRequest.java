/*
 * Holds one normal-map job for RenderQueue: the texture to process, the callback to notify, an
 * optional caller tag, and a radius used as the shader's bias.
 */
package render;

import texture.ReferencedObject;

public class RenderRequest {
    public Object tag;
    public ReferencedObject image;
    public RenderCallback callback;
    /**
     * The default of 80 applies to both constructors that take no radius. Only the radius
     * constructor and setRadius change it.
     */
    public float radius = 80.0f;

    public RenderRequest(float radius, ReferencedObject texture, RenderCallback call) {
        this.radius = radius;
        this.image = texture;
        this.callback = call;
    }

    public RenderRequest(ReferencedObject texture, RenderCallback call) {
        this.image = texture;
        this.callback = call;
    }

    /**
     * This constructor is the only way to set the tag, which is passed back unchanged through
     * RenderCallback.onRendered.
     */
    public RenderRequest(Object tag, ReferencedObject texture, RenderCallback call) {
        this.tag = tag;
        this.image = texture;
        this.callback = call;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
