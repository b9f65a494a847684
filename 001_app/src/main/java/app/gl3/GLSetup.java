/*
 * Fills engine renderer settings from the device's GL capabilities. configureShaderPrecision
 * queries high-float precision in the vertex shader and picks the highp or mediump qualifier.
 * detectGlVersion reads the device's GL ES version and selects the matching renderer version and
 * GlFacade implementation. refreshGlState reruns the precision check, then notifies the optional
 * static callback. Each writes into AssetRoot.engine.renderer, so that engine must exist before
 * any of them is called.
 */
package app.gl3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;

import core.AssetRoot;
import app.gl30.GlFacade;
import math.MathUtil;
import render.FrameRenderer;

import java.io.PrintStream;
import java.nio.IntBuffer;

public class GLSetup {
   public static GLStateCallback callback;

   public static void configureShaderPrecision() {
      // Buffers are prefilled with -999, so a result the query never writes stays below the
      // threshold and falls back to mediump.
      IntBuffer range = IntBuffer.allocate(2);
      IntBuffer precision = IntBuffer.allocate(1);
      range.put(0, -999);
      range.put(1, -999);
      precision.put(0, -999);
      GlFacade.getShaderPrecisionFormat(GLES20.GL_VERTEX_SHADER, GLES20.GL_HIGH_FLOAT, range, precision);
      String precisionBits = String.valueOf(precision.get(0));
      FrameRenderer renderer;
      String qualifier;
      // The value is the number of mantissa bits, and 23 matches a full 32-bit float. For example,
      // 23 selects highp and 10 selects mediump.
      if (MathUtil.parseInt(precisionBits) >= 23) {
         renderer = AssetRoot.engine.renderer;
         qualifier = "highp";
      } else {
         renderer = AssetRoot.engine.renderer;
         qualifier = "mediump";
      }

      renderer.shaderPrecision = qualifier;
   }

   public static void detectGlVersion(Activity activity) {
      // A version of exactly 2.0 maps to GL2, up to 3.0 to GL3, and anything above, such as 3.1
      // or 3.2, to GL31.
      double version = Double.parseDouble(((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion());
      PrintStream out = System.out;
      StringBuilder message = new StringBuilder();
      message.append("Max supported OGL Version: ");
      message.append(version);
      out.println(message.toString());
      FrameRenderer renderer;
      FrameRenderer.GLVersion glVersion;
      if (version <= 2.0) {
         renderer = AssetRoot.engine.renderer;
         glVersion = FrameRenderer.GLVersion.GL2;
      } else if (version <= 3.0) {
         renderer = AssetRoot.engine.renderer;
         glVersion = FrameRenderer.GLVersion.GL3;
      } else {
         renderer = AssetRoot.engine.renderer;
         glVersion = FrameRenderer.GLVersion.GL31;
      }

      // The chosen version is stored first and GlFacade is then switched to that same stored
      // value, so the two always agree.
      renderer.glVersion = glVersion;
      GlFacade.selectImplementation(AssetRoot.engine.renderer.glVersion);
   }

   public static void refreshGlState() {
      configureShaderPrecision();
      GLStateCallback stateCallback = callback;
      // With no callback set, only the precision is refreshed.
      if (stateCallback != null) {
         stateCallback.onGlStateReady();
      }

   }
}
