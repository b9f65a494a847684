/*
 * Wraps one GL framebuffer and one renderbuffer, which serves as depth storage when depth is
 * enabled, and records each instance in a static registry of FrameBufferHandle entries. The
 * constructor creates and configures the GL objects and leaves framebuffer 0 bound; bind or
 * bindMulti then attach textures and set the viewport for a pass, and unbindAndViewport returns to
 * the default framebuffer. Names are freed either by destroy, which deletes them at once and flags
 * its handle, or by deleteGarbage, which deletes the names behind flagged handles and handles
 * whose owner was garbage collected. Every method issues GL calls and needs a current context.
 */
package app.render2;

import android.opengl.GLES20;

import texture.Texture2;

import app.gl30.GlFacade;
import core.AssetRoot;
import render.gpu.GpuCaps;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_DEPTH_ATTACHMENT;
import static android.opengl.GLES20.GL_DEPTH_COMPONENT16;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_LEQUAL;
import static android.opengl.GLES20.GL_POLYGON_OFFSET_FILL;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_STENCIL_ATTACHMENT;
import static android.opengl.GLES20.GL_STENCIL_TEST;
import static android.opengl.GLES20.GL_TEXTURE_2D;

public class FrameBuffer2 {
    /**
     * Handles for every constructed instance, guarded by synchronizing on the list itself. The
     * handles hold only weak owner links, so being registered does not keep an instance reachable.
     */
    public static final List<FrameBufferHandle> allFrames = new ArrayList<>();
    /**
     * Scratch list that deleteGarbage fills and empties; that method locks allFrames before this
     * list.
     */
    public static final List<FrameBufferHandle> deletedFrames = new ArrayList<>();

    /**
     * Set by destroy; after that, bind, bindMulti and a second destroy throw.
     */
    public boolean destroyed;
    public final boolean depthEnabled;
    /**
     * Controls whether destroy also deletes depthRenderbufferId.
     */
    public final boolean ownsDepthRenderbuffer;

    public final int width;
    public final int height;
    public final int framebufferId;
    public final int renderbufferId;
    public final int depthRenderbufferId;

    /**
     * samples is the number of color draw buffers to enable; no multisample storage is allocated.
     * Example: 3 enables COLOR_ATTACHMENT0 to COLOR_ATTACHMENT2.
     */
    public FrameBuffer2(int width, int height, int samples, boolean enableDepth, boolean ownsDepthRenderbuffer) {
        depthEnabled = enableDepth;
        this.ownsDepthRenderbuffer = ownsDepthRenderbuffer;
        this.width = width;
        this.height = height;

        int[] fb = new int[1];
        int[] rb = new int[1];
        int[] drb = new int[1];

        GlFacade.genFramebuffers(1,fb,0);
        GlFacade.genRenderbuffers(1,rb,0);

        // renderbufferStorage allocates for whichever renderbuffer is bound, so this bind must
        // come first.
        GlFacade.bindRenderbuffer(GL_RENDERBUFFER, rb[0]);

        if(enableDepth) {
            GlFacade.renderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, width, height);
        }
        // This bind makes the draw-buffer and attachment calls below apply to this framebuffer.
        GlFacade.bindFramebuffer(GL_FRAMEBUFFER, fb[0]);

        //Maitain live fbo data
        synchronized(allFrames) {
            // The handle keeps its own copies of the names so deleteGarbage can free them after
            // this object is collected.
            allFrames.add(new FrameBufferHandle(this,fb[0],rb[0]));
        }
        if(samples>1) {
            int[] buffer = new int[samples];
            for(int i=0; i<samples; i++) {
                buffer[i] = GL_COLOR_ATTACHMENT0+i;
            }
            // glDrawBuffers belongs to OpenGL ES 3.0, hence the version check.
            if(AssetRoot.engine.renderer.getMaxSupported()>=3.0f) GlFacade.drawBuffersArray(samples,buffer,0);
            // when is "samples==1" and opengl version is <3.0 we dont do anything.
        } else if(samples==1) {
            if (AssetRoot.engine.renderer.getMaxSupported() >= 3.0f) {
                int[] buffer = new int[1];
                buffer[0] = GL_COLOR_ATTACHMENT0;
                GlFacade.drawBuffersArray(samples, buffer, 0);
            }
        }
        if(enableDepth) {
            GlFacade.framebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT,
                    GL_RENDERBUFFER, rb[0]);
        }
        // The depth clear value, depth test, depth function, polygon offset and stencil state are
        // global context state, not part of the framebuffer, so they stay in effect after it is
        // unbound.
        GlFacade.clearDepthf(1.0f);
        GlFacade.enable(GL_DEPTH_TEST);
        GlFacade.depthFunc(GL_LEQUAL);

        GlFacade.enable(GL_POLYGON_OFFSET_FILL);
        GlFacade.disable(GL_STENCIL_TEST);

        // Leaves no framebuffer or renderbuffer bound, so later GL calls cannot change this one by
        // accident.
        GlFacade.bindFramebuffer(GL_FRAMEBUFFER,0);
        GlFacade.bindRenderbuffer(GL_RENDERBUFFER,0);

        framebufferId = fb[0];
        renderbufferId = rb[0];
        depthRenderbufferId = drb[0];
    }

    /**
     * Drops the handles only and issues no GL delete calls, so names that were registered are no
     * longer reclaimed by deleteGarbage.
     */
    public static void releaseAll() {
        synchronized (allFrames) {
            allFrames.clear();
        }
        synchronized (deletedFrames) {
            deletedFrames.clear();
        }
    }

    /**
     * Restores the default framebuffer, name 0, and sets the viewport to the given size.
     */
    public static void unbindAndViewport(int width, int height) {
        GlFacade.bindFramebuffer(GL_FRAMEBUFFER, 0);
        GlFacade.bindRenderbuffer(GL_RENDERBUFFER, 0);
        GlFacade.viewport(0,0,width,height);
    }

    /**
     * Locks allFrames and then deletedFrames; any other code that takes both locks should use the
     * same order.
     */
    public static void deleteGarbage() {
        synchronized(allFrames) {
            synchronized(deletedFrames) {
                //Collect handles of collected or destroyed framebuffers
                for(int i=0; i<allFrames.size(); i++) {
                    FrameBufferHandle holder = allFrames.get(i);
                    // A handle qualifies when its owner was collected or destroy flagged it.
                    if(!holder.isAlive() || holder.deleted) {
                        deletedFrames.add(holder);
                    }
                }
                // Returning here still releases both locks as the synchronized blocks exit.
                if(deletedFrames.isEmpty()) return;
                for(int i=0; i<deletedFrames.size(); i++) {
                    FrameBufferHandle holder = deletedFrames.get(i);
                    // destroy deletes the names itself and sets them to -1, so these >= 0 checks
                    // skip a second delete and such a handle is simply dropped.
                    if(holder.glRenderId>=0) GlFacade.deleteRenderbuffers(1,new int[]{holder.glRenderId},0);
                    if(holder.glFrameId>=0) GlFacade.deleteFramebuffers(1,new int[]{holder.glFrameId},0);
                    holder.glRenderId = 0;
                    holder.glFrameId = 0;
                    holder.deleted = true;
                }
                // FrameBufferHandle does not override equals, so removeAll removes exactly the
                // collected handle objects.
                allFrames.removeAll(deletedFrames);
                deletedFrames.clear();
            }
        }
    }


    /**
     * width and height only set the viewport and can differ from the fields. A non-null depth
     * texture replaces the renderbuffer that the constructor attached at DEPTH_ATTACHMENT.
     */
    public void bind(Texture2 colorAttach, Texture2 depthAttach, int width, int height) {
        if(destroyed) throw new RuntimeException("Can't bind a garbage FBO");
        if(depthEnabled) Objects.requireNonNull(depthAttach,"Depth attach can't be null, when depth is enabled");
        Objects.requireNonNull(colorAttach,"color attach can't be null");
        GlFacade.bindRenderbuffer(GL_RENDERBUFFER,renderbufferId);
        GlFacade.bindFramebuffer(GL_FRAMEBUFFER,framebufferId);
        GlFacade.framebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, colorAttach.getTextureId(),0);
        if(depthAttach!=null) GlFacade.framebufferTexture2D(GL_FRAMEBUFFER,GL_DEPTH_ATTACHMENT,
                GL_TEXTURE_2D,depthAttach.getTextureId(),0);
        if(depthRenderbufferId != 0) GLES20.glFramebufferRenderbuffer(GL_FRAMEBUFFER,GL_STENCIL_ATTACHMENT,GL_RENDERBUFFER,depthRenderbufferId);
        GlFacade.viewport(0,0,width,height);
    }

    /**
     * Color texture i is attached at COLOR_ATTACHMENT0+i. The draw-buffer list set in the
     * constructor from samples stays as it was, because this method does not change it.
     */
    public void bindMulti(int width, int height, Texture2 depthAttach, Texture2... colorAttachs) {
        if(destroyed) throw new RuntimeException("Can't bind a garbage FBO");
        if(AssetRoot.engine.renderer.getMaxSupported()< 3.0f) throw new UnsupportedOperationException("Multi target render frame buffer on requires OpenGL 3 or upper.");
        // The attachment limit is read from GpuCaps on each call.
        if(colorAttachs.length > GpuCaps.getMaxDrawBuffers()) throw new IllegalArgumentException("Framebuffer can't have more than " + GpuCaps.getMaxDrawBuffers() + " color attachments which is defined by device opengl implementation");
        if(depthEnabled) Objects.requireNonNull(depthAttach,"Depth attach can't be null, when depth is enabled");
        GlFacade.bindRenderbuffer(GL_RENDERBUFFER,renderbufferId);
        GlFacade.bindFramebuffer(GL_FRAMEBUFFER,framebufferId);
        for(int i=0; i<colorAttachs.length; i++) {
            GlFacade.framebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0+i,
                    GL_TEXTURE_2D, colorAttachs[i].getTextureId(), 0);
        }
        if(depthAttach!=null) GlFacade.framebufferTexture2D(GL_FRAMEBUFFER,GL_DEPTH_ATTACHMENT,
                GL_TEXTURE_2D,depthAttach.getTextureId(),0);
        if(depthRenderbufferId != 0) GLES20.glFramebufferRenderbuffer(GL_FRAMEBUFFER,GL_STENCIL_ATTACHMENT,GL_RENDERBUFFER,depthRenderbufferId);
        GlFacade.viewport(0,0,width,height);
    }

    /**
     * Throws on a second call. It flags the first live handle owned by this instance before
     * deleting, so deleteGarbage later drops that handle without deleting again.
     */
    public void destroy() {
        if(destroyed) {
            throw new RuntimeException("Can't destroy a garbage FBO");
        }
        destroyed = true;
        synchronized (allFrames) {
            for(int i=0; i<allFrames.size(); i++) {
                FrameBufferHandle hold = allFrames.get(i);
                if(hold != null && hold.isAlive() && hold.getOwner() == this) {
                    // Replacing the owner with an empty reference also makes isAlive return false.
                    hold.owner = new WeakReference<>(null);
                    hold.deleted = true;
                    hold.glRenderId = -1;
                    hold.glFrameId = -1;
                    break;
                }
            }
            // Unbinds before deleting, so neither name is still bound when it is deleted.
            GlFacade.bindFramebuffer(GL_FRAMEBUFFER, 0);
            GlFacade.bindRenderbuffer(GL_RENDERBUFFER, 0);

            int[] fb = {framebufferId};
            int[] rb = {renderbufferId};

            GlFacade.deleteRenderbuffers(1, rb, 0);
            GlFacade.deleteFramebuffers(1, fb, 0);
            if (ownsDepthRenderbuffer && depthRenderbufferId != 0) {
                GlFacade.deleteRenderbuffers(1, new int[]{depthRenderbufferId}, 0);
            }
        }
    }
}
