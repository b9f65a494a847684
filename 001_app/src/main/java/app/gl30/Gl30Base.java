/*
 * Gives a do-nothing implementation of the GL 3.0 call surface. Each void method ignores its
 * arguments, and each method with a result returns a fixed value without touching any argument: 0
 * for ints and an empty string for strings. It holds no state, so an instance can be passed
 * wherever a Gl30Base is expected when no GL context exists. AndroidGl30 overrides every method to
 * forward to GLES30.
 */
package app.gl30;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class Gl30Base {
    public void disableVertexAttribArray(int index) {

    }

    public void drawBuffersBuffer(int n, IntBuffer bufs) {

    }

    public void drawBuffersArray(int n, int[] bufs, int offset) {

    }

    public void drawElementsOffset(int mode, int count, int type, int offset) {

    }

    public void drawElementsBuffer(int mode, int count, int type, Buffer indices) {

    }

    public void enable(int cap) {

    }

    public void enableVertexAttribArray(int index) {

    }

    public void finish() {

    }

    public void flush() {

    }

    public void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {

    }

    public void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {

    }

    /**
     * Leaves the array untouched, so its slots keep whatever the caller put there and no new names
     * are produced; the other gen methods behave the same.
     */
    public void genBuffers(int n, int[] buffers, int offset) {

    }

    public void genFramebuffers(int n, int[] framebuffers, int offset) {

    }

    public void genRenderbuffers(int n, int[] renderbuffers, int offset) {

    }

    public void genTextures(int n, int[] textures, int offset) {

    }

    public void generateMipmap(int target) {

    }

    public int getAttribLocation(int program, String name) {
        // Returns 0, which GL treats as a valid location, not the -1 it reports for a missing
        // name.
        return 0;
    }

    public int getError() {
        // Returns 0, equal to GL_NO_ERROR, so any error check passes.
        return 0;
    }

    /**
     * Never writes to params, so the caller reads back its own initial values.
     */
    public void getIntegerv(int pname, int[] params, int offset) {

    }

    public String getProgramInfoLog(int program) {
        return "";
    }

    /**
     * Leaves params unwritten; a freshly allocated int[] holds 0, which equals GL_FALSE, so a
     * link-status check reads as failed.
     */
    public void getProgramiv(int program, int pname, int[] params, int offset) {

    }

    public String getShaderInfoLog(int shader) {
        return "";
    }

    /**
     * Leaves both buffers and their positions unchanged.
     */
    public void getShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {

    }

    /**
     * Like getProgramiv, it leaves params unwritten.
     */
    public void getShaderiv(int shader, int pname, int[] params, int offset) {

    }

    public String getString(int name) {
        return "";
    }

    public void bindAttribLocation(int program, int index, String name) {

    }

    public int getUniformLocation(int program, String name) {
        return 0;
    }

    public void activeTexture(int texture) {

    }

    public void lineWidth(float width) {

    }

    public void attachShader(int program, int shader) {

    }

    public void linkProgram(int program) {

    }

    public void bindBuffer(int target, int buffer) {

    }

    public void polygonOffset(float factor, float units) {

    }

    public void bindFramebuffer(int target, int framebuffer) {

    }

    /**
     * Leaves pixels unchanged, so no image data is read back.
     */
    public void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {

    }

    public void bindRenderbuffer(int target, int renderbuffer) {

    }

    public void renderbufferStorage(int target, int internalformat, int width, int height) {

    }

    public void bindTexture(int target, int texture) {

    }

    public void shaderSource(int shader, String source) {

    }

    public void blendEquationSeparate(int modeRGB, int modeAlpha) {

    }

    public void texImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {

    }

    public void blendFunc(int sfactor, int dfactor) {

    }

    public void texParameteri(int target, int pname, int param) {

    }

    public void bufferSubData(int target, int offset, int size, Buffer data) {

    }

    public void uniform1f(int location, float v0) {

    }

    public void bufferData(int target, int size, Buffer data, int usage) {

    }

    public void uniform1i(int location, int v0) {

    }

    public void clear(int mask) {

    }

    public void uniform2f(int location, float v0, float v1) {

    }

    public void clearColor(float r, float g, float b, float a) {

    }

    public void uniform3f(int location, float v0, float v1, float v2) {

    }

    public void clearDepthf(float d) {

    }

    public void uniform4f(int location, float v0, float v1, float v2, float v3) {

    }

    public void compileShader(int shader) {

    }

    public void uniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {

    }

    public int createProgram() {
        // Returns 0, the value GL uses to report that creation failed.
        return 0;
    }

    public void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {

    }

    public int createShader(int type) {
        // Also returns 0 for every shader type.
        return 0;
    }

    public void useProgram(int program) {

    }

    public void cullFace(int mode) {

    }

    /**
     * Ignores all arguments, so no attribute layout is recorded.
     */
    public void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {

    }

    public void deleteBuffers(int n, int[] buffers, int offset) {

    }

    public void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {

    }

    public void deleteFramebuffers(int n, int[] framebuffers, int offset) {

    }

    public void viewport(int x, int y, int width, int height) {

    }

    public void deleteProgram(int program) {

    }

    public void deleteRenderbuffers(int n, int[] renderbuffers, int offset) {

    }

    public void deleteShader(int shader) {

    }

    public void deleteTextures(int n, int[] textures, int offset) {

    }

    public void depthFunc(int func) {

    }

    public void detachShader(int program, int shader) {

    }

    /**
     * Like every other void method here, it does nothing.
     */
    public void disable(int cap) {
        
    }
}
