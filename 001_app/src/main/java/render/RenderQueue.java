/*
 * Turns queued textures into normal-map images, one request per call on the thread that owns the
 * GL context. Other code adds work through the static enqueue into a shared synchronized list.
 * processQueue takes the head request, renders it through a full-screen-quad shader into an
 * off-screen framebuffer, and saves the result as a PNG beside the assets. It then looks that file
 * up as a texture, uploads it if needed and hands it to the request's callback. When the list is
 * empty, the framebuffer is destroyed so the next request creates a new one.
 */
package render;

import android.opengl.GLES20;
import app.assets.AssetPaths;
import app.ref.DefaultTextures;
import engine.ScreenInfo;
import files.FileSystem;
import app.gl30.GlFacade;
import host.EngineHost;
import app.render2.Framebuffer;
import render.gpu.FullScreenQuad;
import texture.ReferencedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenderQueue {
    /**
     * Static, so every RenderQueue instance and every enqueuing thread share one list. Compound
     * check-then-act steps still lock on the list itself.
     */
    public static final List<RenderRequest> pending = Collections.synchronizedList(new ArrayList<>());
    public FullScreenQuad quadRenderer;
    public Framebuffer renderTarget;
    public int currentIndex;

    public RenderQueue() {
        quadRenderer = null;
        currentIndex = -1;
    }

    /**
     * Drops the request if the same object is already queued, or if any queued request points at
     * the same image reference. A texture therefore gets at most one pending normal-map render,
     * whatever its radius or callback.
     */
    public static void enqueue(RenderRequest request) {
        synchronized (pending) {
            if (!pending.contains(request)) {
                for (int i = 0; i < pending.size(); i++)
                    if (pending.get(i).image == request.image)
                        return; //skip images that are already queued

                pending.add(request);
            }
        }
    }

    public static void clear() {
        pending.clear();
    }

    public final void drawNormalMap(RenderRequest request) {
        ReferencedObject texture = request.image;

        // The framebuffer is created only once, from the first texture's size, and is reused until
        // the queue drains. Each bind still passes the current texture's size.
        if (renderTarget == null)
            renderTarget = new Framebuffer(texture.getWidth(), texture.getHeight());

        renderTarget.bind(texture.getWidth(), texture.getHeight(), 100);
        GlFacade.clear(GLES20.GL_DEPTH_BUFFER_BIT);

        // The quad and its "FSQPos/nmgen" program are loaded lazily on first use and kept for the
        // life of this queue.
        if (quadRenderer == null) {
            quadRenderer = new FullScreenQuad();
            quadRenderer.loadNamed("Engine/Primitives/Models/fsq.obj", "FSQPos/nmgen");
        }

        int programID = quadRenderer.getProgramId();
        GlFacade.useProgram(programID);

        GlFacade.uniform2f(GlFacade.getUniformLocation(programID, "dimensions"), texture.getWidth(), texture.getHeight());
        // The request's radius is sent to the shader as "bias", so it is 80 unless the request set
        // another value.
        GlFacade.uniform1f(GlFacade.getUniformLocation(programID, "bias"), request.getRadius());
        GlFacade.uniform1f(GlFacade.getUniformLocation(programID, "invertR"), -1.0f);
        GlFacade.uniform1f(GlFacade.getUniformLocation(programID, "invertG"), -1.0f);

        // Blending is off for the quad draw and turned back on only after the framebuffer is
        // unbound and the viewport is reset to the screen size.
        GlFacade.disableBlend();
        quadRenderer.draw(texture);
        renderTarget.unbind(ScreenInfo.getWidth(), ScreenInfo.getHeight());
        GlFacade.enableBlend();
    }

    /**
     * The parameter hides the field of the same name, and only the parameter is checked. A call
     * with 9 does nothing; a call with 10 or more handles at most one request.
     */
    public void processQueue(int currentIndex) {
        if (currentIndex < 10)
            return;

        if (!pending.isEmpty()) {
            RenderRequest request;

            // The head is only read here, not removed, so a concurrent enqueue of the same image
            // is still rejected as a duplicate while this one renders.
            synchronized (pending) {
                request = pending.get(0);
            }

            ReferencedObject texture = request.image;
            //the texture may have been released meanwhile
            if (texture != null && texture.isLoaded()) {
                FileSystem.prepare(request.image.getFilePath(), true);

                // The output name is the source file's base name plus a suffix. If baseName gives
                // "rock", the result is "rock_normalmap.png".
                String filename = FileSystem.baseName(request.image.getFilePath()) + "_normalmap.png";
                drawNormalMap(request);

                renderTarget.save(AssetPaths.resolveAssetPath(EngineHost.getContext()) + "/" + filename);
                // The saved file is looked up as a texture by name and uploaded if it is not
                // loaded yet. If the lookup finds nothing, the callback receives null.
                ReferencedObject created = DefaultTextures.find(filename);

                if (created != null && !created.isLoaded())
                    created.upload();

                request.callback.onRendered(request.tag, created, filename);
            }

            // The request is removed even when its texture was released and nothing was drawn, so
            // a stale entry cannot stall the queue.
            synchronized (pending) {
                pending.remove(request);
            }
        } else if (renderTarget != null) {
            renderTarget.destroy();
            renderTarget = null;
        }
    }
}
