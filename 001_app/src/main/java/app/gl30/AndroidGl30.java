/*
 * Forwards each call in the Gl30Base call surface straight to the matching static method of
 * android.opengl.GLES30, passing every argument unchanged and returning GL's result as is. The
 * class holds no fields. All state lives in the OpenGL ES context that is current on the calling
 * thread, so calls must come from the thread that owns that context. Order matters as it does in
 * GL: a bind call such as bindBuffer or bindTexture chooses the object that later data and
 * parameter calls act on. GL overloads are given separate names here, such as drawElementsOffset
 * and drawElementsBuffer.
 */
package app.gl30;

import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Every method of Gl30Base is overridden, so none of the base class's no-op defaults are reached
 * through this type.
 */
public class AndroidGl30 extends Gl30Base {
    @Override
    public void disableVertexAttribArray(int index) {
        GLES30.glDisableVertexAttribArray(index);
    }

    @Override
    public void drawBuffersBuffer(int n, IntBuffer bufs) {
        GLES30.glDrawBuffers(n, bufs);
    }

    @Override
    public void drawBuffersArray(int n, int[] bufs, int offset) {
        // Reads n attachment enums from bufs starting at index offset.
        GLES30.glDrawBuffers(n, bufs, offset);
    }

    @Override
    public void drawElementsOffset(int mode, int count, int type, int offset) {
        // Here offset is a byte offset into the buffer bound to GL_ELEMENT_ARRAY_BUFFER, so an
        // element buffer must be bound first; with GL_UNSIGNED_SHORT indices, skipping 6 indices
        // means offset 12.
        GLES30.glDrawElements(mode, count, type, offset);
    }

    @Override
    public void drawElementsBuffer(int mode, int count, int type, Buffer indices) {
        // Takes indices from a client-side Buffer instead of a bound element buffer.
        GLES30.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void enable(int cap) {
        GLES30.glEnable(cap);
    }

    @Override
    public void enableVertexAttribArray(int index) {
        GLES30.glEnableVertexAttribArray(index);
    }

    @Override
    public void finish() {
        // Blocks until every command issued so far has completed, whereas flush below only submits
        // them without waiting.
        GLES30.glFinish();
    }

    @Override
    public void flush() {
        GLES30.glFlush();
    }

    @Override
    public void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES30.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    @Override
    public void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES30.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Override
    public void genBuffers(int n, int[] buffers, int offset) {
        // Writes n new names into buffers starting at offset, so the array needs at least offset +
        // n slots; the Android binding rejects a shorter array. The other gen and delete methods
        // use the same array and offset rule.
        GLES30.glGenBuffers(n, buffers, offset);
    }

    @Override
    public void genFramebuffers(int n, int[] framebuffers, int offset) {
        GLES30.glGenFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void genRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES30.glGenRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void genTextures(int n, int[] textures, int offset) {
        GLES30.glGenTextures(n, textures, offset);
    }

    @Override
    public void generateMipmap(int target) {
        GLES30.glGenerateMipmap(target);
    }

    @Override
    public int getAttribLocation(int program, String name) {
        // Gives -1 when the name is not an active attribute of the linked program.
        return GLES30.glGetAttribLocation(program, name);
    }

    @Override
    public int getError() {
        // Returns and clears one error flag per call; loop until it returns GL_NO_ERROR (0) to
        // drain them all.
        return GLES30.glGetError();
    }

    @Override
    public void getIntegerv(int pname, int[] params, int offset) {
        GLES30.glGetIntegerv(pname, params, offset);
    }

    @Override
    public String getProgramInfoLog(int program) {
        return GLES30.glGetProgramInfoLog(program);
    }

    @Override
    public void getProgramiv(int program, int pname, int[] params, int offset) {
        // Query GL_LINK_STATUS here after linkProgram; on failure getProgramInfoLog gives the
        // reason.
        GLES30.glGetProgramiv(program, pname, params, offset);
    }

    @Override
    public String getShaderInfoLog(int shader) {
        return GLES30.glGetShaderInfoLog(shader);
    }

    @Override
    public void getShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
        GLES30.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
    }

    @Override
    public void getShaderiv(int shader, int pname, int[] params, int offset) {
        GLES30.glGetShaderiv(shader, pname, params, offset);
    }

    @Override
    public String getString(int name) {
        return GLES30.glGetString(name);
    }

    @Override
    public void bindAttribLocation(int program, int index, String name) {
        // Takes effect only at the next linkProgram on that program.
        GLES30.glBindAttribLocation(program, index, name);
    }

    @Override
    public int getUniformLocation(int program, String name) {
        // Gives -1 for a name that is missing or optimised out; the uniform setters ignore
        // location -1 without raising an error.
        return GLES30.glGetUniformLocation(program, name);
    }

    @Override
    public void activeTexture(int texture) {
        // Expects GL_TEXTURE0 + unit rather than the bare unit number, so unit 2 is GL_TEXTURE0 +
        // 2.
        GLES30.glActiveTexture(texture);
    }

    @Override
    public void lineWidth(float width) {
        GLES30.glLineWidth(width);
    }

    @Override
    public void attachShader(int program, int shader) {
        GLES30.glAttachShader(program, shader);
    }

    @Override
    public void linkProgram(int program) {
        GLES30.glLinkProgram(program);
    }

    @Override
    public void bindBuffer(int target, int buffer) {
        GLES30.glBindBuffer(target, buffer);
    }

    @Override
    public void polygonOffset(float factor, float units) {
        GLES30.glPolygonOffset(factor, units);
    }

    @Override
    public void bindFramebuffer(int target, int framebuffer) {
        GLES30.glBindFramebuffer(target, framebuffer);
    }

    @Override
    public void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // Reads from the currently bound read framebuffer; pixels needs width * height * bytes per
        // pixel of space, e.g. 64 x 64 with GL_RGBA and GL_UNSIGNED_BYTE gives 16384 bytes.
        GLES30.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void bindRenderbuffer(int target, int renderbuffer) {
        GLES30.glBindRenderbuffer(target, renderbuffer);
    }

    @Override
    public void renderbufferStorage(int target, int internalformat, int width, int height) {
        // Allocates storage for the renderbuffer currently bound by bindRenderbuffer.
        GLES30.glRenderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void bindTexture(int target, int texture) {
        GLES30.glBindTexture(target, texture);
    }

    @Override
    public void shaderSource(int shader, String source) {
        GLES30.glShaderSource(shader, source);
    }

    @Override
    public void blendEquationSeparate(int modeRGB, int modeAlpha) {
        GLES30.glBlendEquationSeparate(modeRGB, modeAlpha);
    }

    @Override
    public void texImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        // Acts on the texture bound to target on the active unit; border must be 0 in OpenGL ES,
        // and null pixels allocates storage without uploading any data.
        GLES30.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void blendFunc(int sfactor, int dfactor) {
        GLES30.glBlendFunc(sfactor, dfactor);
    }

    @Override
    public void texParameteri(int target, int pname, int param) {
        // Changes the texture currently bound to target, not one named by id.
        GLES30.glTexParameteri(target, pname, param);
    }

    @Override
    public void bufferSubData(int target, int offset, int size, Buffer data) {
        // offset + size must stay within the size last given to bufferData, or GL raises
        // GL_INVALID_VALUE.
        GLES30.glBufferSubData(target, offset, size, data);
    }

    @Override
    public void uniform1f(int location, float v0) {
        GLES30.glUniform1f(location, v0);
    }

    @Override
    public void bufferData(int target, int size, Buffer data, int usage) {
        // size is in bytes, not elements: 100 floats need 400.
        GLES30.glBufferData(target, size, data, usage);
    }

    @Override
    public void uniform1i(int location, int v0) {
        // Uniform setters act on the program chosen by useProgram; for a sampler, the value is the
        // unit index, so 0 pairs with GL_TEXTURE0.
        GLES30.glUniform1i(location, v0);
    }

    @Override
    public void clear(int mask) {
        GLES30.glClear(mask);
    }

    @Override
    public void uniform2f(int location, float v0, float v1) {
        GLES30.glUniform2f(location, v0, v1);
    }

    @Override
    public void clearColor(float r, float g, float b, float a) {
        GLES30.glClearColor(r, g, b, a);
    }

    @Override
    public void uniform3f(int location, float v0, float v1, float v2) {
        GLES30.glUniform3f(location, v0, v1, v2);
    }

    @Override
    public void clearDepthf(float d) {
        GLES30.glClearDepthf(d);
    }

    @Override
    public void uniform4f(int location, float v0, float v1, float v2, float v3) {
        GLES30.glUniform4f(location, v0, v1, v2, v3);
    }

    @Override
    public void compileShader(int shader) {
        GLES30.glCompileShader(shader);
    }

    @Override
    public void uniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        // Reads count * 9 floats from value starting at offset; uniformMatrix4fv reads count * 16.
        GLES30.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    @Override
    public int createProgram() {
        // Returns 0 when creation fails, and createShader does the same.
        return GLES30.glCreateProgram();
    }

    @Override
    public void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES30.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public int createShader(int type) {
        return GLES30.glCreateShader(type);
    }

    @Override
    public void useProgram(int program) {
        GLES30.glUseProgram(program);
    }

    @Override
    public void cullFace(int mode) {
        GLES30.glCullFace(mode);
    }

    @Override
    public void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        // offset is a byte offset into the bound GL_ARRAY_BUFFER; for interleaved position (3
        // floats) plus uv (2 floats), stride is 20 and the uv offset is 12.
        GLES30.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    @Override
    public void deleteBuffers(int n, int[] buffers, int offset) {
        GLES30.glDeleteBuffers(n, buffers, offset);
    }

    @Override
    public void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
        // Points at client memory that GL reads at draw time, so the Buffer must stay alive and
        // unchanged until the draw is issued.
        GLES30.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
    }

    @Override
    public void deleteFramebuffers(int n, int[] framebuffers, int offset) {
        GLES30.glDeleteFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void viewport(int x, int y, int width, int height) {
        GLES30.glViewport(x, y, width, height);
    }

    @Override
    public void deleteProgram(int program) {
        // Deletion is deferred while the program is still in use by the context.
        GLES30.glDeleteProgram(program);
    }

    @Override
    public void deleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES30.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void deleteShader(int shader) {
        // A shader still attached to a program is only flagged for deletion until it is detached.
        GLES30.glDeleteShader(shader);
    }

    @Override
    public void deleteTextures(int n, int[] textures, int offset) {
        GLES30.glDeleteTextures(n, textures, offset);
    }

    @Override
    public void depthFunc(int func) {
        GLES30.glDepthFunc(func);
    }

    @Override
    public void detachShader(int program, int shader) {
        GLES30.glDetachShader(program, shader);
    }

    @Override
    public void disable(int cap) {
        // Turns off a capability that enable turned on; like enable, it takes GL_* capability
        // constants.
        GLES30.glDisable(cap);
    }
}
