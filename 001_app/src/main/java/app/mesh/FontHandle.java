package app.mesh;

/**
 * Owns the GL objects of one font atlas for the font cache, which releases it once the font that
 * used the atlas has been collected.
 */
public class FontHandle {
    public FontAtlas atlas;

    public FontHandle(FontAtlas atlas) {
        this.atlas = atlas;
    }

    /**
     * Frees the atlas texture and program on the engine thread at the next frame. A second call
     * does nothing.
     */
    public void release() {
        final FontAtlas target = atlas;
        atlas = null;
        if (target != null) {
            render.RenderStats.post(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    target.releaseGl();
                }
            });
        }
    }
}
