/*
 * Connects GLSurfaceView's renderer callbacks to AssetRoot. On surface creation it stores the EGL
 * config and refreshes GL state through GLSetup. It then checks the extension string for
 * compressed texture formats and sets support flags in DefaultTextures before handing off to
 * AssetRoot. Surface size changes are forwarded and cached, so each frame is drawn with the latest
 * viewport size.
 */
package app.gl3;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import core.AssetRoot;
import app.ref.DefaultTextures;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
   public Context context;
   public EGLConfig eglConfig;
   public GLRenderer.RenderMode mode;
   public int viewportHeight;
   public int viewportWidth;

   public GLRenderer(Context context, GLRenderer.RenderMode mode) {
      this.context = context;
      this.mode = mode;
   }

   /**
    * Returns an empty string when glGetError reports no error, otherwise GLU's text for the code.
    * Reading the error also clears that error flag.
    */
   public static String getGlErrorString() {
      int error = GLES20.glGetError();
      return error != GLES20.GL_NO_ERROR ? GLU.gluErrorString(error) : "";
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      AssetRoot.drawFrame(this.viewportWidth, this.viewportHeight, gl, this.eglConfig, this.context);
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      AssetRoot.surfaceChanged(width, height);
      this.viewportWidth = width;
      this.viewportHeight = height;
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      this.eglConfig = config;
      GLSetup.refreshGlState();
      String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
      // Checks run in priority order. If PVRTC is present, neither flag is set; otherwise ATC is
      // preferred over S3TC, so this method sets at most one of atcSupported and s3tcSupported.
      if (!extensions.contains("GL_IMG_texture_compression_pvrtc")) {
         if (!extensions.contains("GL_AMD_compressed_ATC_texture") && !extensions.contains("GL_ATI_texture_compression_atitc")) {
            if (extensions.contains("GL_OES_texture_compression_S3TC") || extensions.contains("GL_EXT_texture_compression_s3tc")) {
               DefaultTextures.s3tcSupported = true;
            }
         } else {
            DefaultTextures.atcSupported = true;
         }
      }

      // The viewport size passed here is whatever onSurfaceChanged last stored, which is zero
      // before the first size change.
      AssetRoot.surfaceCreated(gl, config, this.context, this.viewportWidth, this.viewportHeight);
   }

   public static enum RenderMode {
      Normal,
      HPOPEditor
   }
}
