/*
 * Most methods forward a GL call to the swappable Gl30Base held in delegate, so code can call one
 * static entry point while selectImplementation picks the backend for the GL version. bindSampler
 * and the geometry-shader path call the GLES classes directly instead. Blend state is tracked in
 * three static fields that the blend helpers read and write, so repeated glEnable, glDisable and
 * glBlendFunc calls are skipped while blend changes go through these helpers. The shader helpers
 * read the engine's current GL version from AssetRoot to decide whether a stage can be built, then
 * create, load and compile it.
 */
package app.gl30;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.GLES32;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import core.AssetRoot;
import render.FrameRenderer;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Abstract but with only static members, so it works as a namespace whose state is shared by the
 * whole process; the GL calls it wraps must run on the thread that owns the GL context.
 */
public abstract class GlFacade {

    /**
     * Last factors passed to setBlendFunc; -9999 is only a starting value that no GL enum equals,
     * so the first setBlendFunc call always reaches the driver.
     */
    public static int blendSrc = -9999;
    public static int blendDst = -9999;
    /**
     * Mirrors whether GL_BLEND is on, starting false as blending is off in a new GL context;
     * enable or disable called directly with GL_BLEND does not update it.
     */
    public static boolean blendEnabled = false;
    /**
     * Backend that every forwarding method uses; it starts as Gl2Impl and is replaced by
     * selectImplementation or by direct assignment.
     */
    public static Gl30Base delegate = new Gl2Impl();

    public static void detachShader(int p, int s) {
        delegate.detachShader(p, s);
    }

    /**
     * Source and destination are both weighted by one, so the incoming color is added to what is
     * already in the framebuffer.
     */
    public static void blendAdditive() {
        setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    public static void disable(int cap) {
        delegate.disable(cap);
    }

    public static void blendPremultiplied() {
        setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }

    public static void disableVertexAttribArray(int loc) {
        delegate.disableVertexAttribArray(loc);
    }

    // Only issues glBlendFunc when the factors differ from the cached ones.
    public static void setBlendFunc(int src, int dst) {
        // Example: after blendStandard, a call to blendAlpha passes the same SRC_ALPHA and
        // ONE_MINUS_SRC_ALPHA pair, so this test is false and no GL call is made; a following
        // blendAdditive passes ONE and ONE, so blendFunc runs and the cache becomes that pair.
        if (blendSrc != src || blendDst != dst) {
            // The cache is written only after the call is issued; calling blendFunc on its own
            // leaves blendSrc and blendDst as they were.
            blendFunc(src, dst);
            blendSrc = src;
            blendDst = dst;
        }
    }

    public static void drawBuffersBuffer(int n, IntBuffer bufs) {
        delegate.drawBuffersBuffer(n, bufs);
    }

    public static void blendAlpha() {
        setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void drawBuffersArray(int n, int[] bufs, int offset) {
        delegate.drawBuffersArray(n, bufs, offset);
    }

    public static void blendInvertedAlpha() {
        setBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void drawElementsOffset(int mode, int count, int type, int offset) {
        delegate.drawElementsOffset(mode, count, type, offset);
    }

    public static void blendStandard() {
        setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void drawElementsBuffer(int mode, int count, int type, Buffer indices) {
        delegate.drawElementsBuffer(mode, count, type, indices);
    }

    /**
     * Same as drawElementsBuffer: count indices of the given type read from the client buffer.
     */
    public static void drawElements(int mode, int count, int type, Buffer indices) {
        delegate.drawElementsBuffer(mode, count, type, indices);
    }

    public static void enable(int cap) {
        delegate.enable(cap);
    }

    public static void enableVertexAttribArray(int loc) {
        delegate.enableVertexAttribArray(loc);
    }

    public static void finish() {
        delegate.finish();
    }

    public static void flush() {
        delegate.flush();
    }

    public static void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int buffer) {
        delegate.framebufferRenderbuffer(target, attachment, renderbuffertarget, buffer);
    }

    public static void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        delegate.framebufferTexture2D(target, attachment, textarget, texture, level);
    }

    public static void genBuffers(int count, int[] buffers, int offset) {
        delegate.genBuffers(count, buffers, offset);
    }

    public static void genFramebuffers(int count, int[] frame, int offset) {
        delegate.genFramebuffers(count, frame, offset);
    }

    public static void genRenderbuffers(int count, int[] buffer, int offset) {
        delegate.genRenderbuffers(count, buffer, offset);
    }

    public static void genTextures(int count, int[] textures, int offset) {
        delegate.genTextures(count, textures, offset);
    }

    public static void generateMipmap(int target) {
        delegate.generateMipmap(target);
    }

    public static int getAttribLocation(int p, String name) {
        return delegate.getAttribLocation(p, name);
    }

    public static int getError() {
        return delegate.getError();
    }

    public static void getIntegerv(int pname, int[] params, int offset) {
        delegate.getIntegerv(pname, params, offset);
    }

    public static String getProgramInfoLog(int p) {
        return delegate.getProgramInfoLog(p);
    }

    public static void getProgramiv(int program, int pname, int[] params, int offset) {
        delegate.getProgramiv(program, pname, params, offset);
    }

    public static String getShaderInfoLog(int shader) {
        return delegate.getShaderInfoLog(shader);
    }

    public static void getShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        delegate.getShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    public static void getShaderiv(int shader, int pname, int[] params, int offset) {
        delegate.getShaderiv(shader, pname, params, offset);
    }

    /**
     * Clears both buffers in one call by OR-ing their mask bits; the stencil buffer is left alone.
     */
    public static void clearColorAndDepth() {
        clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public static String getString(int name) {
        return delegate.getString(name);
    }

    // Blend state is cached to avoid redundant glDisable/glEnable calls.
    public static void disableBlend() {
        if (blendEnabled) {
            disable(GLES20.GL_BLEND);
            blendEnabled = false;
        }
    }

    public static int getUniformLocation(int program, String name) {
        return delegate.getUniformLocation(program, name);
    }

    public static void enableBlend() {
        // Within a frame, repeated enableBlend calls cost at most one glEnable until disableBlend
        // runs.
        if (!blendEnabled) {
            enable(GLES20.GL_BLEND);
            blendEnabled = true;
        }
    }

    public static void lineWidth(float lineWidth) {
        delegate.lineWidth(lineWidth);
    }

    public static void activeTexture(int texture) {
        delegate.activeTexture(texture);
    }

    /**
     * Makes texture unit 0 the active unit again, as in a new context, so a later bind that picks
     * no unit lands on unit 0. Textures stay bound on their units.
     */
    public static void resetState() {
        activeTexture(GLES20.GL_TEXTURE0);
    }

    public static void linkProgram(int program) {
        delegate.linkProgram(program);
    }

    public static void attachShader(int programId, int shader) {
        delegate.attachShader(programId, shader);
    }

    /**
     * Takes effect on the next linkProgram of that program.
     */
    public static void bindAttribLocation(int program, int index, String name) {
        delegate.bindAttribLocation(program, index, name);
    }

    public static void polygonOffset(float factor, float units) {
        delegate.polygonOffset(factor, units);
    }

    public static void bindBuffer(int target, int buffer) {
        delegate.bindBuffer(target, buffer);
    }

    public static void bindFramebuffer(int target, int buffer) {
        delegate.bindFramebuffer(target, buffer);
    }

    public static void renderbufferStorage(int target, int format, int w, int h) {
        delegate.renderbufferStorage(target, format, w, h);
    }

    public static void bindRenderbuffer(int target, int buffer) {
        delegate.bindRenderbuffer(target, buffer);
    }

    public static void shaderSource(int shader, String source) {
        delegate.shaderSource(shader, source);
    }

    public static void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        delegate.readPixels(x, y, width, height, format, type, pixels);
    }

    public static void bindTexture(int target, int texture) {
        delegate.bindTexture(target, texture);
    }

    public static void texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
        delegate.texImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    /**
     * Calls GLES30 directly rather than through delegate, so a wrapping backend does not see it;
     * sampler objects belong to OpenGL ES 3.0 and need a context of that version.
     */
    public static void bindSampler(int unit, int sampler) {
        GLES30.glBindSampler(unit, sampler);
    }

    public static void texParameteri(int target, int pname, int param) {
        delegate.texParameteri(target, pname, param);
    }

    public static void blendFunc(int src, int dest) {
        delegate.blendFunc(src, dest);
    }

    public static void uniform1f(int location, float x) {
        delegate.uniform1f(location, x);
    }

    public static void bufferData(int target, int size, Buffer data, int usage) {
        delegate.bufferData(target, size, data, usage);
    }

    public static void uniform1i(int location, int x) {
        delegate.uniform1i(location, x);
    }

    public static void clear(int mask) {
        delegate.clear(mask);
    }

    public static void uniform2f(int location, float x, float y) {
        delegate.uniform2f(location, x, y);
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        delegate.clearColor(red, green, blue, alpha);
    }

    public static void uniform2f(int location, Vector2 size) {
        // Unpacks the vector's x and y fields into the float overload; a null vector throws
        // NullPointerException before any GL call.
        uniform2f(location, size.x, size.y);
    }

    public static void clearDepthf(float clearDepth) {
        delegate.clearDepthf(clearDepth);
    }

    public static void uniform3f(int location, float x, float y, float z) {
        delegate.uniform3f(location, x, y, z);
    }

    public static void compileShader(int shader) {
        delegate.compileShader(shader);
    }

    public static void uniform4f(int location, float x, float y, float z, float w) {
        delegate.uniform4f(location, x, y, z, w);
    }

    public static int createProgram() {
        return delegate.createProgram();
    }

    public static void uniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        delegate.uniformMatrix3fv(location, count, transpose, value, offset);
    }

    public static int createShader(int type) {
        return delegate.createShader(type);
    }

    public static void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        delegate.uniformMatrix4fv(location, count, transpose, value, offset);
    }

    public static void cullFace(int mode) {
        delegate.cullFace(mode);
    }

    public static void useProgram(int programId) {
        delegate.useProgram(programId);
    }

    public static void deleteBuffers(int count, int[] buffers, int offset) {
        delegate.deleteBuffers(count, buffers, offset);
    }

    public static void vertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        delegate.vertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    public static void deleteFramebuffers(int count, int[] frame, int offset) {
        delegate.deleteFramebuffers(count, frame, offset);
    }

    public static void vertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        delegate.vertexAttribPointerBuffer(indx, size, type, normalized, stride, ptr);
    }

    public static void viewport(int x, int y, int width, int height) {
        delegate.viewport(x, y, width, height);
    }

    public static void deleteProgram(int programId) {
        delegate.deleteProgram(programId);
    }

    public static void deleteRenderbuffers(int count, int[] renderbuffers, int offset) {
        delegate.deleteRenderbuffers(count, renderbuffers, offset);
    }

    /**
     * Builds the shader the same way for every listed version, since fragment shaders exist from
     * ES 2.0 on. The handle is returned whether or not compilation succeeded, so callers read the
     * status with getShaderiv and getShaderInfoLog.
     */
    public static int createFragmentShader(String source) {
        int shader = 0;
        // A version with no case label throws instead of returning 0, and a null glVersion throws
        // NullPointerException, as in any switch on an enum.
        switch (AssetRoot.engine.renderer.glVersion) {
            case GL31:
            case GL3:
            case GL2:
                shader = GlFacade.createShader(GLES20.GL_FRAGMENT_SHADER);
                GlFacade.shaderSource(shader, source);
                GlFacade.compileShader(shader);
                break;
            default:
                throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
        }
        return shader;
    }

    public static void deleteShader(int shader) {
        delegate.deleteShader(shader);
    }

    /**
     * Only GL31 builds a geometry shader; GL2 and GL3 throw RuntimeException, and any other
     * version throws IllegalArgumentException.
     */
    public static int createGeometryShader(String geometry) {
        int shader = 0;
        switch (AssetRoot.engine.renderer.glVersion) {
            case GL31: {
                // Creates the shader through GLES31 with the GLES32 stage constant rather than
                // through delegate. The stage is not part of core ES 3.1, so this path depends on
                // the device exposing geometry shaders.
                shader = GLES31.glCreateShader(GLES32.GL_GEOMETRY_SHADER);
                GlFacade.shaderSource(shader, geometry);
                GlFacade.compileShader(shader);
                break;
            }
            case GL2:
                throw new RuntimeException("Geometry shader is not supported on OGL2");
            case GL3: {
                throw new RuntimeException("Geometry shader is not supported on OGL3");
            }
            default:
                throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
        }
        return shader;
    }

    public static void deleteTextures(int count, int[] textures, int offset) {
        delegate.deleteTextures(count, textures, offset);
    }

    /**
     * Same steps as createFragmentShader with the vertex stage; the handle comes back without its
     * compile status being read.
     */
    public static int createVertexShader(String main) {
        int vertex = 0;
        switch (AssetRoot.engine.renderer.glVersion) {
            case GL31:
            case GL3:
            case GL2:
                vertex = GlFacade.createShader(GLES20.GL_VERTEX_SHADER);
                GlFacade.shaderSource(vertex, main);
                GlFacade.compileShader(vertex);
                break;
            default:
                throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
        }
        return vertex;
    }

    public static void depthFunc(int func) {
        delegate.depthFunc(func);
    }

    /**
     * Maps GL2 to Gl2Impl, GL3 to AndroidGl30 and GL31 to Gl31Impl. It should run before GL calls
     * go through this facade, since until then the default Gl2Impl serves them.
     */
    public static void selectImplementation(FrameRenderer.GLVersion targetVersion) {
        Gl30Base impl;
        switch (targetVersion) {
            case GL2:
                impl = new Gl2Impl();
                break;
            case GL3:
                impl = new AndroidGl30();
                break;
            case GL31:
                impl = new Gl31Impl();
                break;
            // Versions without a case leave delegate unchanged instead of throwing, unlike the
            // shader helpers.
            default:
                return;
        }
        // Only the reference is swapped; blendSrc, blendDst and blendEnabled keep the values
        // recorded against the previous backend.
        GlFacade.delegate = impl;
    }
}
