/*
 * Wraps one OpenGL texture name bound to the external-OES target with linear filtering and a
 * caller-chosen wrap mode. The constructor generates and configures the name, then unbinds it;
 * bind() rebinds it to the same target, and deleteTexture() releases it. Width and height are
 * reported as 0, and validity is always true. Every GL call here needs a current GL context on the
 * calling thread.
 */
package app.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.evnerio.granny7.Engines.Engine.Texture.Data.BaseTexture;

import javax.microedition.khronos.opengles.GL10;

import app.error2.PhysicsException;
import core.RenderStats;

public class GlTexture extends BaseTexture {
    public boolean loaded = false;
    public int textureId;

    public GlTexture(int wrapMode) {


        // The creation is counted before any GL work, so it is recorded even if texture generation
        // then fails.
        RenderStats.onTextureCreate();

        try {
            int[] texId = new int[1];
            GLES20.glGenTextures(1, texId, 0);
            textureId = texId[0];
            // loaded becomes true once a name exists, before the parameters are set, so it stays
            // true even if a later parameter call throws.
            loaded = true;

            // Tell OpenGL to render this as an "external" texture.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            // Configuring texture environment and parameters needed.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_S, wrapMode);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_T, wrapMode);

            // Unbinding leaves target 0 active, so later parameter calls on the external target
            // cannot change this texture by accident.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The size is set by whatever fills the texture (a camera or video frame); 0 here.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isRenderTarget() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

// bind

    @Override
    public boolean bind() {
        // loaded is false only when name generation threw in the constructor; binding in that case
        // throws instead of returning false.
        if (!loaded) {
            throw new PhysicsException("Can't bind a unloaded texture");
        }
        try {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public void deleteTexture() {
        try {
            // loaded and textureId are left as they were, so bind() after deletion still reaches
            // glBindTexture with the old name.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
