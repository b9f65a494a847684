/*
 * Holds one FrameBuffer2's framebuffer and renderbuffer names with a weak owner link, so the
 * registry can free those names after the owner is collected or destroyed.
 */
package app.render2;

import java.lang.ref.WeakReference;

public class FrameBufferHandle {
    public WeakReference<FrameBuffer2> owner = null;
    public int glFrameId = 0;
    public int glRenderId = 0;
    public boolean deleted = false;

    public FrameBufferHandle(FrameBuffer2 owner, int frameBuffer, int renderBuffer) {
        this.owner = new WeakReference<>(owner);
        glFrameId = frameBuffer;
        glRenderId = renderBuffer;
    }

    public FrameBuffer2 getOwner() {
        return owner.get();
    }

    public boolean isAlive() {
        return owner.get() != null;
    }
}
