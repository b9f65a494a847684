/*
 * Wraps the ES 2.0 backend so that each overridden GL call first writes a line naming the call to
 * the Android log, then runs the inherited call with its arguments and return value passed
 * straight through. Because logging comes first, a line appears even if the call then throws. The
 * two location lookups add a second line when the driver reports -1, and the 4x4 matrix upload
 * writes out every float in its array. As a GlFacade delegate it traces the facade's calls, though
 * selectImplementation does not construct it, so it has to be assigned to GlFacade.delegate
 * directly.
 */
package app.gl30;

import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Inherits the GL work from Gl2Impl, so apart from logging it behaves like the GL2 backend;
 * disable, finish, getShaderiv and bindAttribLocation are not overridden here and reach Gl2Impl
 * with no log line.
 */
public class LoggingGl extends Gl2Impl {

    public static final boolean debug = true;

    @Override
    public void disableVertexAttribArray(int index) {
        logCall("glDisableVertexAttribArray");
        super.disableVertexAttribArray(index);
    }

    @Override
    public void drawBuffersBuffer(int n, IntBuffer buffers) {
        // The 2x and 1x suffixes tell the IntBuffer and int-array overloads apart in the log,
        // since both map to glDrawBuffers.
        logCall("glDrawBuffers 2x");
        super.drawBuffersBuffer(n, buffers);
    }

    @Override
    public void drawBuffersArray(int n, int[] buffers, int offset) {
        logCall("glDrawBuffers 1x");
        super.drawBuffersArray(n, buffers, offset);
    }

    @Override
    public void drawElementsOffset(int mode, int count, int type, int offset) {
        // Same suffix scheme for glDrawElements: 1x is the offset form, which reads indices from
        // the bound element array buffer, and 2x is the client-buffer form.
        logCall("glDrawElements 1x");
        super.drawElementsOffset(mode, count, type, offset);
    }

    @Override
    public void drawElementsBuffer(int mode, int count, int type, Buffer indices) {
        logCall("glDrawElements 2x");
        super.drawElementsBuffer(mode, count, type, indices);
    }

    @Override
    public void enable(int cap) {
        // Only the method name is logged, not the capability, so enabling blend and enabling the
        // depth test give identical lines; most other overrides likewise log no arguments.
        logCall("glEnable");
        super.enable(cap);
    }

    @Override
    public void enableVertexAttribArray(int index) {
        logCall("glEnableVertexAttribArray");
        super.enableVertexAttribArray(index);
    }

    @Override
    public void flush() {
        logCall("glFlush");
        super.flush();
    }

    @Override
    public void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        logCall("glFramebufferRenderbuffer");
        super.framebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    @Override
    public void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        logCall("glFramebufferTexture2D");
        super.framebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Override
    public void genBuffers(int n, int[] buffers, int offset) {
        logCall("glGenBuffers");
        super.genBuffers(n, buffers, offset);
    }

    @Override
    public void genFramebuffers(int n, int[] buffers, int offset) {
        logCall("glGenFramebuffers");
        super.genFramebuffers(n, buffers, offset);
    }

    @Override
    public void genRenderbuffers(int n, int[] buffers, int offset) {
        logCall("glGenRenderbuffers");
        super.genRenderbuffers(n, buffers, offset);
    }

    @Override
    public void genTextures(int n, int[] buffers, int offset) {
        logCall("glGenTextures");
        super.genTextures(n, buffers, offset);
    }

    @Override
    public void generateMipmap(int target) {
        logCall("glGenerateMipmap");
        super.generateMipmap(target);
    }

    @Override
    public int getAttribLocation(int program, String name) {
        logCall("glGetAttribLocation");
        // The location comes from super; a result of -1, which GL returns when the name is not an
        // active attribute of the linked program, adds a second log line but is still returned to
        // the caller unchanged.
        int loc = super.getAttribLocation(program, name);
        if (loc == -1) {
            logCall("ATRIBUTO INVALIDO");
        }
        return loc;
    }

    @Override
    public int getError() {
        // The log write does not go through GL, so it does not clear the error flag before super
        // reads it.
        logCall("glGetError");
        return super.getError();
    }

    @Override
    public void getIntegerv(int pname, int[] params, int offset) {
        logCall("glGetIntegerv");
        super.getIntegerv(pname, params, offset);
    }

    @Override
    public String getProgramInfoLog(int program) {
        logCall("glGetProgramInfoLog");
        return super.getProgramInfoLog(program);
    }

    @Override
    public void getProgramiv(int program, int pname, int[] params, int offset) {
        logCall("glGetProgramiv");
        super.getProgramiv(program, pname, params, offset);
    }

    @Override
    public String getShaderInfoLog(int shader) {
        logCall("glGetShaderInfoLog");
        return super.getShaderInfoLog(shader);
    }

    @Override
    public void getShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        logCall("glGetShaderPrecisionFormat");
        super.getShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    @Override
    public String getString(int name) {
        logCall("glGetString");
        return super.getString(name);
    }

    @Override
    public int getUniformLocation(int program, String name) {
        logCall("glGetUniformLocation");
        // For a uniform, -1 means the name is not active in the linked program, for example a
        // uniform the shader compiler removed; the extra line uses the same text as for
        // attributes, and the value is passed back as is.
        int loc = super.getUniformLocation(program, name);
        if (loc == -1) {
            logCall("ATRIBUTO INVALIDO");
        }
        return loc;
    }

    @Override
    public void activeTexture(int texture) {
        logCall("glActiveTexture");
        super.activeTexture(texture);
    }

    @Override
    public void lineWidth(float width) {
        logCall("glLineWidth");
        super.lineWidth(width);
    }

    @Override
    public void attachShader(int program, int shader) {
        logCall("glAttachShader");
        super.attachShader(program, shader);
    }

    @Override
    public void linkProgram(int program) {
        logCall("glLinkProgram");
        super.linkProgram(program);
    }

    @Override
    public void bindBuffer(int target, int buffer) {
        logCall("glBindBuffer");
        super.bindBuffer(target, buffer);
    }

    @Override
    public void polygonOffset(float factor, float units) {
        logCall("glPolygonOffset");
        super.polygonOffset(factor, units);
    }

    @Override
    public void bindFramebuffer(int target, int framebuffer) {
        logCall("glBindFramebuffer");
        super.bindFramebuffer(target, framebuffer);
    }

    @Override
    public void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        logCall("glReadPixels");
        super.readPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void bindRenderbuffer(int target, int renderbuffer) {
        logCall("glBindRenderbuffer");
        super.bindRenderbuffer(target, renderbuffer);
    }

    @Override
    public void renderbufferStorage(int target, int internalformat, int width, int height) {
        logCall("glRenderbufferStorage");
        super.renderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void bindTexture(int target, int texture) {
        logCall("glBindTexture");
        super.bindTexture(target, texture);
    }

    @Override
    public void shaderSource(int shader, String source) {
        logCall("glShaderSource");
        super.shaderSource(shader, source);
    }

    @Override
    public void texImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        logCall("glTexImage2D");
        super.texImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void blendFunc(int sfactor, int dfactor) {
        logCall("glBlendFunc");
        super.blendFunc(sfactor, dfactor);
    }

    @Override
    public void texParameteri(int target, int pname, int param) {
        logCall("glTexParameteri");
        super.texParameteri(target, pname, param);
    }

    @Override
    public void uniform1f(int location, float x) {
        logCall("glUniform1f");
        super.uniform1f(location, x);
    }

    @Override
    public void bufferData(int target, int size, Buffer data, int usage) {
        logCall("glBufferData");
        super.bufferData(target, size, data, usage);
    }

    @Override
    public void uniform1i(int location, int x) {
        logCall("glUniform1i");
        super.uniform1i(location, x);
    }

    @Override
    public void clear(int mask) {
        logCall("glClear");
        super.clear(mask);
    }

    @Override
    public void uniform2f(int location, float x, float y) {
        logCall("glUniform2f");
        super.uniform2f(location, x, y);
    }

    @Override
    public void clearColor(float r, float g, float b, float a) {
        logCall("glClearColor");
        super.clearColor(r, g, b, a);
    }

    @Override
    public void uniform3f(int location, float x, float y, float z) {
        logCall("glUniform3f");
        super.uniform3f(location, x, y, z);
    }

    @Override
    public void clearDepthf(float depth) {
        logCall("glClearDepthf");
        super.clearDepthf(depth);
    }

    @Override
    public void uniform4f(int location, float x, float y, float z, float w) {
        logCall("glUniform4f");
        super.uniform4f(location, x, y, z, w);
    }

    @Override
    public void compileShader(int shader) {
        logCall("glCompileShader");
        super.compileShader(shader);
    }

    @Override
    public void uniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        logCall("glUniformMatrix3fv");
        super.uniformMatrix3fv(location, count, transpose, value, offset);
    }

    @Override
    public int createProgram() {
        logCall("glCreateProgram");
        return super.createProgram();
    }

    @Override
    public void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // Builds the text from the whole value array rather than count matrices from offset: one
        // 4x4 matrix in a 16-element array logs 16 numbers, and a 32-element array logs all 32
        // even with count 1. This runs before the upload, so a null array throws
        // NullPointerException here, before the GL call.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(value[i]);
        }

        // The location is included so that lines for different uniforms can be told apart.
        logCall("glUniformMatrix4fv loc(" + location + "):" + builder.toString());
        super.uniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public int createShader(int shaderType) {
        logCall("glCreateShader");
        return super.createShader(shaderType);
    }

    @Override
    public void useProgram(int program) {
        logCall("glUseProgram");
        super.useProgram(program);
    }

    @Override
    public void cullFace(int mode) {
        logCall("glCullFace");
        super.cullFace(mode);
    }

    @Override
    public void vertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        // The offset form and the Buffer form below log the same name, so the log alone does not
        // show which one ran.
        logCall("glVertexAttribPointer");
        super.vertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    @Override
    public void deleteBuffers(int n, int[] buffers, int offset) {
        logCall("glDeleteBuffers");
        super.deleteBuffers(n, buffers, offset);
    }

    @Override
    public void vertexAttribPointerBuffer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        logCall("glVertexAttribPointer");
        super.vertexAttribPointerBuffer(indx, size, type, normalized, stride, ptr);
    }

    @Override
    public void deleteFramebuffers(int n, int[] framebuffers, int offset) {
        logCall("glDeleteFramebuffers");
        super.deleteFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void viewport(int x, int y, int width, int height) {
        logCall("glViewport");
        super.viewport(x, y, width, height);
    }

    @Override
    public void deleteProgram(int program) {
        logCall("glDeleteProgram");
        super.deleteProgram(program);
    }

    /**
     * Writes at error priority under the OPENGL tag, so lines still show when the log is filtered
     * to errors. Every overridden call produces a line, which can mean many lines per frame.
     */
    public void logCall(String message) {
        Log.e("OPENGL", message);
    }

    @Override
    public void deleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        logCall("glDeleteRenderbuffers");
        super.deleteRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void deleteShader(int shader) {
        logCall("glDeleteShader");
        super.deleteShader(shader);
    }

    @Override
    public void deleteTextures(int n, int[] textures, int offset) {
        logCall("glDeleteTextures");
        super.deleteTextures(n, textures, offset);
    }

    @Override
    public void depthFunc(int func) {
        logCall("glDepthFunc");
        super.depthFunc(func);
    }

    @Override
    public void detachShader(int program, int shader) {
        logCall("glDetachShader");
        super.detachShader(program, shader);
    }
}
